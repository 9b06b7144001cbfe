/*
 * All fields are strings, so compare tcode with "200", not the number 200.
 */
package com.tornetra.aoying.storewood.entity;

/**
 * 首页二维码：tcode "200" 带 code, "201" 有未支付订单, "1000" 未登录或已过期
 */
public class QrCode {

    private String tcode;
    private String code;

    public String getTcode() {
        return tcode;
    }

    public String getCode() {
        return code;
    }
}
