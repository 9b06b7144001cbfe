/*
 * Generic envelope for server replies. T is the payload type chosen per call, such as
 * Base<CouponIdBean>. With no setters, the fields are filled only when a reply is parsed.
 */
package com.tornetra.aoying.storewood.entity;

/**
 * 服务器返回的通用外层：code, success, message, data, timestamp
 */
public class Base<T> {

    private int code;
    private boolean success;
    private String message;
    private T data;
    private long timestamp;

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
