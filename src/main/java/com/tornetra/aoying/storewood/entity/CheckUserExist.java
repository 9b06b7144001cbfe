package com.tornetra.aoying.storewood.entity;

/**
 * 检查手机号：result "0" 未注册, "1" 已注册, "2" 号码有误
 */
public class CheckUserExist {

    private String result;

    public String getResult() {
        return result;
    }
}
