/*
 * Wraps one payment-detail string behind a plain getter and setter, with no parsing.
 */
package com.tornetra.aoying.storewood.entity;

public class AliPay {

    private String aliPayDetail;

    public String getAliPayDetail() {
        return aliPayDetail;
    }

    public void setAliPayDetail(String aliPayDetail) {
        this.aliPayDetail = aliPayDetail;
    }
}
