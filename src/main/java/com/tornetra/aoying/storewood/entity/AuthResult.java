/*
 * Turns the map returned by Alipay's authV2 into three fields. The constructor reads resultStatus
 * directly, then splits the result string into key=value pairs and keeps result_code and
 * auth_code.
 */
package com.tornetra.aoying.storewood.entity;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝授权结果：解析 AuthTask.authV2 返回的 map
 */
public class AuthResult {

    private String resultStatus;
    // Empty, not null, when result carries no result_code: the caller switches on it.
    private String resultCode = "";
    private String authCode;

    /**
     * result looks like success="true"&auth_code="xxx"&result_code="200"&...; removeBrackets
     * takes the quotes off each value.
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");

        if (!TextUtils.isEmpty(result)) {
            // Example: success="true"&auth_code="A1"&result_code="200" with removeBrackets true
            // gives authCode A1 and resultCode 200. A key that repeats keeps its last value.
            for (String pair : result.split("&")) {
                int index = pair.indexOf('=');
                // A piece with no '=' is skipped, not treated as a key with an empty value.
                if (index < 0) {
                    continue;
                }
                String key = pair.substring(0, index);
                String value = pair.substring(index + 1);
                // Quotes come off only when both ends are quoted and the value is at least two
                // characters long, so a lone " is kept.
                if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                if (key.equals("result_code")) {
                    resultCode = value;
                } else if (key.equals("auth_code")) {
                    authCode = value;
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
