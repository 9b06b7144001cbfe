/*
 * Stand-in for JShare's PlatformConfig (cn.jiguang.share.android.api), which no registry serves:
 * carries the WeChat app id given to JShareInterface.init.
 */
package cn.jiguang.share.android.api;

public class PlatformConfig {

    private String wechatAppId;

    public PlatformConfig setWechat(String appId, String appSecret) {
        wechatAppId = appId;
        return this;
    }

    public String getWechatAppId() {
        return wechatAppId;
    }
}
