/*
 * Read-only reply for the home-page advert; data holds the image address, and only getters are
 * provided.
 */
package com.tornetra.aoying.storewood.entity;

/**
 * 首页广告：data 为广告图片地址
 */
public class Advise {

    private boolean success;
    private String message;
    private String data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
