/*
 * Read-only holder for an int tcode, a nested Login, and the asstoken and openid strings. Nothing
 * in the class assigns these fields, so they keep their defaults unless something sets them
 * reflectively.
 */
package com.tornetra.aoying.storewood.entity;

public class AlipayLogin2 {

    private int tcode;

    private Login loginResult;

    public int getTcode() {
        return tcode;
    }

    public Login getLoginResult() {
        return loginResult;
    }

    private String asstoken;
    private String openid;

    public String getAsstoken() {
        return asstoken;
    }

    public String getOpenid() {
        return openid;
    }
}
