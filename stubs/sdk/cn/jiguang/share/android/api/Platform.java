/*
 * Stand-in for JShare's Platform (cn.jiguang.share.android.api), which no registry serves: the
 * share target handed to PlatActionListener (Wechat, WechatMoments).
 */
package cn.jiguang.share.android.api;

public abstract class Platform {

    /** Share type: a web page (ShareParams url, title, text). */
    public static final int SHARE_WEBPAGE = 3;

    /** The action reported to PlatActionListener for a share. */
    public static final int ACTION_SHARE = 9;

    public abstract String getName();
}
