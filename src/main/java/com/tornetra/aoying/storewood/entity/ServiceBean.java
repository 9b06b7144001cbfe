/*
 * Immutable chat entry: the constructor sets all four fields once and only getters follow. type
 * picks one of the three row kinds listed above.
 */
package com.tornetra.aoying.storewood.entity;

/**
 * 客服消息：type 0 客服, 1 自己, 2 时间分隔
 */
public class ServiceBean {

    private String message;
    private String time;
    private String imageUrl;
    private int type;

    public ServiceBean(String message, String time, String imageUrl, int type) {
        this.message = message;
        this.time = time;
        this.imageUrl = imageUrl;
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getType() {
        return type;
    }
}
