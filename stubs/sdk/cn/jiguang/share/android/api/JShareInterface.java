/*
 * Stand-in for JShare's JShareInterface (cn.jiguang.share.android.api), which no registry serves.
 * share hands a web page on to the served WeChat SDK (com.tencent.mm.opensdk), to a friend for
 * Wechat and to moments for WechatMoments, with the app id PlatformConfig was given, and reports
 * to the listener on the calling thread: onComplete when WeChat took the request, onError when it
 * did not (e.g. no WeChat installed) or the platform or share type is not one of those.
 */
package cn.jiguang.share.android.api;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatMoments;

public class JShareInterface {

    /** WeChat did not take the request (not installed, or invalid arguments). */
    public static final int ERROR_SEND_FAILED = 40009;
    /** The platform name or share type is not supported here. */
    public static final int ERROR_NOT_SUPPORTED = 40001;

    private static final String TAG = "JShare";

    private static boolean debugMode;
    private static Context appContext;
    private static String wechatAppId;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Keeps the context; the WeChat app id stays the one an earlier init(Context, PlatformConfig)
     * gave.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void init(Context context, PlatformConfig config) {
        init(context);
        if (config != null) {
            wechatAppId = config.getWechatAppId();
        }
    }

    public static void share(String platformName, ShareParams params, PlatActionListener listener) {
        Platform platform;
        int scene;
        if (Wechat.Name.equals(platformName)) {
            platform = new Wechat();
            scene = SendMessageToWX.Req.WXSceneSession;
        } else if (WechatMoments.Name.equals(platformName)) {
            platform = new WechatMoments();
            scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            listener.onError(null, Platform.ACTION_SHARE, ERROR_NOT_SUPPORTED,
                    new IllegalArgumentException("unsupported platform: " + platformName));
            return;
        }
        if (params.getShareType() != Platform.SHARE_WEBPAGE) {
            listener.onError(platform, Platform.ACTION_SHARE, ERROR_NOT_SUPPORTED,
                    new IllegalArgumentException("unsupported share type: " + params.getShareType()));
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = params.getUrl();
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = params.getTitle();
        message.description = params.getText();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;

        IWXAPI api = WXAPIFactory.createWXAPI(appContext, wechatAppId);
        api.registerApp(wechatAppId);
        boolean sent = api.sendReq(req);
        if (debugMode) {
            Log.d(TAG, "share " + platformName + " " + params.getUrl() + " sent: " + sent);
        }
        if (sent) {
            listener.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
        } else {
            listener.onError(platform, Platform.ACTION_SHARE, ERROR_SEND_FAILED,
                    new IllegalStateException("微信未安装或分享参数无效"));
        }
    }
}
