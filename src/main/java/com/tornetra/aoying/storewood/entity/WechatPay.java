/*
 * Read-only reply for starting a WeChat payment. The single nested bean holds the partner, prepay,
 * package, nonce, timestamp and sign values, which are all read as strings.
 */
package com.tornetra.aoying.storewood.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付：weixinPayDetail 为调起微信支付所需参数
 */
public class WechatPay {

    private WeixinPayDetailBean weixinPayDetail;

    public WeixinPayDetailBean getWeixinPayDetail() {
        return weixinPayDetail;
    }

    public static class WeixinPayDetailBean {

        private String partnerid;
        private String prepayid;
        // "package" is a Java keyword, so the field is renamed.
        @SerializedName("package")
        private String packageX;
        private String noncestr;
        /**
         * A String here, unlike the long timestamp in Base.
         */
        private String timestamp;
        private String sign;

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
