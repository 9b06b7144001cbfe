/*
 * Keeps only the resultStatus entry of the map that Alipay's payV2 returns.
 */
package com.tornetra.aoying.storewood.ui.cart;

import java.util.Map;

/**
 * 支付宝支付结果：解析 PayTask.payV2 返回的 map
 */
public class AlipayResultStatus {

    private String resultStatus;

    public AlipayResultStatus(Map<String, String> rawResult) {
        // A null map leaves resultStatus null instead of throwing.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
