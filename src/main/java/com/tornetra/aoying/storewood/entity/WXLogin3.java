package com.tornetra.aoying.storewood.entity;

/**
 * Read-only pairing of an int tcode with a nested Login.
 */
public class WXLogin3 {
private int tcode;

    private Login loginResult;

    public int getTcode() {
        return tcode;
    }

    public Login getLoginResult() {
        return loginResult;
    }

}
