package com.tornetra.aoying.storewood.entity;

/**
 * Pairs an authorization id string with a User through plain getters and setters, and holds no
 * other state.
 */
public class Login {

private String authorizationId;

private User user;



public String getAuthorizationId() {
return authorizationId;
}

public void setAuthorizationId(String authorizationId) {
this.authorizationId = authorizationId;
}

public User getUser() {
return user;
}

public void setUser(User user) {
this.user = user;
}




}
