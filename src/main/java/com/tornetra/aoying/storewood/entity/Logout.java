/*
 * result is a String, so compare it with "1", not the number 1.
 */
package com.tornetra.aoying.storewood.entity;

/**
 * 注销结果：result "1" 时退出登录
 */
public class Logout {

    private String result;

    public String getResult() {
        return result;
    }
}
