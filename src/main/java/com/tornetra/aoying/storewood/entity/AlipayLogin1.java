/*
 * Getters only, so tcode and sign come solely from parsing the server reply.
 */
package com.tornetra.aoying.storewood.entity;

/**
 * 支付宝登录第一步：tcode 为字符串，sign 为交给 AuthTask 的授权信息
 */
public class AlipayLogin1 {

    private String tcode;
    private String sign;

    public String getTcode() {
        return tcode;
    }

    public String getSign() {
        return sign;
    }
}
