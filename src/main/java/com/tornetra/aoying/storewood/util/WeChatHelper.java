/*
 * Wraps the WeChat open SDK for login and payment. One IWXAPI is created lazily from the
 * application context and shared by all methods. sendLoginRequest stores a random state that the
 * event handler later compares. handleIntent stores the caller's callback before the SDK parses
 * the returned intent, so the handler can report the outcome to it. The callback is cleared after
 * each dispatched response, so the next response needs another handleIntent call.
 */
package com.tornetra.aoying.storewood.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.SecureRandom;

/**
 * 微信登录支付类
 */

public class WeChatHelper {
    // IWXAPI实例
    private static IWXAPI api = null;
    // 登录请求的state，用于校验回调结果
    private static String requestState;
    // 微信回调
    private static WeChatCallback callback;

    /**
     * 初始化WXAPI
     */
    private static void initApi(Context context) {
        if (api == null) {
            // Created once; later calls reuse this instance, and only the application context of
            // the first Context is kept.
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), "YOUR_WECHAT_APP_ID");
            // Registers the app ID with the WeChat client before any request is sent.
            api.registerApp("YOUR_WECHAT_APP_ID");
        }
    }

    /**
     * 微信客户端是否被安装
     */
    public static boolean isWeChatInstalled(Context context) {
        initApi(context);
        return api.isWXAppInstalled();
    }

    /**
     * 发起微信登录请求
     */
    public static void sendLoginRequest(Context context) {
        initApi(context);
        // Each login gets a new state, and the handler drops a response that carries an older one.
        requestState = Md5Utils.md5(String.valueOf(new SecureRandom().nextLong()));
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = requestState;
        api.sendReq(req);
    }

    public static boolean sendPayRequest(Context context, String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign, String callbackClassName, Boolean disableCallback) {
        initApi(context);
        PayReq req = new PayReq();
        // 应用的APP_ID
        req.appId = "YOUR_WECHAT_APP_ID";
        // 微信支付的商户号
        req.partnerId = partnerId;
        // 预支付交易单号
        req.prepayId = prepayId;
        // 扩展字段
        req.packageValue = packageValue;
        // 随机字符串
        req.nonceStr = nonceStr;
        // 时间戳
        req.timeStamp = timeStamp;
        // 签名
        req.sign = sign;
        // 未禁用时，由 callbackClassName 指定接收微信回调的Activity
        if (!TextUtils.isEmpty(callbackClassName) && !disableCallback) {
            // Options are attached only when a class name is given and disableCallback is false;
            // otherwise the request carries no options.
            PayReq.Options options = new PayReq.Options();
            options.callbackClassName = callbackClassName;
            req.options = options;
        }
        // Reports whether the request was handed to WeChat, not whether the payment succeeded.
        return api.sendReq(req);
    }

    /**
     * 处理微信回调的Intent，结果交给weChatCallback
     */
    public static boolean handleIntent(Context context, Intent intent, WeChatCallback weChatCallback) {
        initApi(context);
        // Stored in a static field that eventHandler reads while the SDK handles this intent; any
        // earlier callback is replaced.
        callback = weChatCallback;
        return api.handleIntent(intent, eventHandler);
    }

    /**
     * 按请求类型和错误码分发微信回调结果
     */
    private static IWXAPIEventHandler eventHandler = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq baseReq) {
        }

        @Override
        public void onResp(BaseResp baseResp) {
            // Auth and pay results are split by type; any other type only reaches the callback
            // reset at the end.
            switch (baseResp.getType()) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                    // state不匹配的结果不属于本次请求，直接忽略
                    if (requestState == null || !requestState.equals(resp.state)) {
                        return;
                    }
                    // Each listed error code maps to one callback method; a code not listed calls
                    // nothing.
                    switch (resp.errCode) {
                        case BaseResp.ErrCode.ERR_OK:
                            //成功
                            callback.onSuccess(baseResp);
                            break;
                        case BaseResp.ErrCode.ERR_AUTH_DENIED:
                            //登录被拒绝
                            callback.onAuthDenied();
                            break;
                        case BaseResp.ErrCode.ERR_USER_CANCEL:
                            //操作被取消
                            callback.onCancelled();
                            break;
                        case BaseResp.ErrCode.ERR_UNSUPPORT:
                            //当前版本微信不支持此功能
                            callback.onUnsupported();
                            break;
                        case BaseResp.ErrCode.ERR_BAN:
                            //微信客户端被封禁
                            callback.onBanned();
                            break;
                        case BaseResp.ErrCode.ERR_SENT_FAILED:
                            //发送失败
                            callback.onSendFailed();
                            break;
                        case BaseResp.ErrCode.ERR_COMM:
                            //一般错误
                            callback.onError();
                            break;
                        default:
                            break;
                    }
                    break;
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                    // Unlike login responses, pay responses are not checked against a stored
                    // state.
                    switch (baseResp.errCode) {
                        case BaseResp.ErrCode.ERR_OK:
                            //成功
                            callback.onSuccess(baseResp);
                            break;
                        case BaseResp.ErrCode.ERR_AUTH_DENIED:
                            //被拒绝
                            callback.onAuthDenied();
                            break;
                        case BaseResp.ErrCode.ERR_USER_CANCEL:
                            //操作被取消
                            callback.onCancelled();
                            break;
                        case BaseResp.ErrCode.ERR_UNSUPPORT:
                            //当前版本微信不支持此功能
                            callback.onUnsupported();
                            break;
                        case BaseResp.ErrCode.ERR_BAN:
                            //微信客户端被封禁
                            callback.onBanned();
                            break;
                        case BaseResp.ErrCode.ERR_SENT_FAILED:
                            //发送失败
                            callback.onSendFailed();
                            break;
                        case BaseResp.ErrCode.ERR_COMM:
                            //一般错误
                            callback.onError();
                            break;
                        default:
                            break;
                    }
                default:
                    break;
            }
            // Cleared after every dispatched response, even when no callback method ran, so
            // handleIntent must supply a callback again for the next one.
            callback = null;
        }
    };

    /**
     * 微信登录/支付结果回调
     */
    public interface WeChatCallback {
        // 成功
        void onSuccess(BaseResp resp);

        // 操作被取消
        void onCancelled();

        // 被拒绝
        void onAuthDenied();

        // 当前版本微信不支持此功能
        void onUnsupported();

        // 微信客户端被封禁
        void onBanned();

        // 发送失败
        void onSendFailed();

        // 一般错误
        void onError();
    }
}
