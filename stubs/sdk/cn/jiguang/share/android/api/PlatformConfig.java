/*
 * Stand-in for JShare's PlatformConfig (cn.jiguang.share.android.api), which no registry serves:
 * carries the WeChat app id and secret given to JShareInterface.init.
 */
package cn.jiguang.share.android.api;

public class PlatformConfig {

    private String wechatAppId;
    private String wechatAppSecret;

    public PlatformConfig setWechat(String appId, String appSecret) {
        wechatAppId = appId;
        wechatAppSecret = appSecret;
        return this;
    }

    public String getWechatAppId() {
        return wechatAppId;
    }

    public String getWechatAppSecret() {
        return wechatAppSecret;
    }
}
