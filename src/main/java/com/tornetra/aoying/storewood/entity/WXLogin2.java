/*
 * Read-only holder for an int tcode, openid and asstoken strings, and a nested Login. No setters
 * or constructor assign them, so they stay at defaults unless set reflectively.
 */
package com.tornetra.aoying.storewood.entity;

public class WXLogin2 {

    private int tcode;
    private String openid;
    private String asstoken;
    private Login loginResult;

    public int getTcode() {
        return tcode;
    }

    public String getOpenid() {
        return openid;
    }

    public String getAsstoken() {
        return asstoken;
    }

    public Login getLoginResult() {
        return loginResult;
    }
}
