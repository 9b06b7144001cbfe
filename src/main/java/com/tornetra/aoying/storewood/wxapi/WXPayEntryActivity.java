/*
 * Receives the WeChat pay response through WeChatHelper.handleIntent and turns each outcome into a
 * PayResultEvent on the default EventBus. A success passes the response's own error code; each
 * failure hook passes the matching BaseResp.ErrCode constant, so a subscriber reads one kind of
 * code in every case. The activity shows nothing and finishes right after.
 */
package com.tornetra.aoying.storewood.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tornetra.aoying.storewood.event.PayResultEvent;
import com.tornetra.aoying.storewood.util.WeChatHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付回调：以PayResultEvent（type 1，微信错误码）转给FindWebViewActivity
 */
public class WXPayEntryActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatHelper.handleIntent(this, getIntent(), new WeChatHelper.WeChatCallback() {
            @Override
            public void onSuccess(BaseResp resp) {
                // The code is taken from the response instead of a fixed constant.
                postPayResult(resp.errCode);
            }

            @Override
            public void onCancelled() {
                // A user cancel is reported as ERR_USER_CANCEL, as WeChat itself reports it.
                postPayResult(BaseResp.ErrCode.ERR_USER_CANCEL);
            }

            @Override
            public void onAuthDenied() {
                postPayResult(BaseResp.ErrCode.ERR_AUTH_DENIED);
            }

            @Override
            public void onUnsupported() {
                postPayResult(BaseResp.ErrCode.ERR_UNSUPPORT);
            }

            @Override
            public void onBanned() {
                postPayResult(BaseResp.ErrCode.ERR_BAN);
            }

            @Override
            public void onSendFailed() {
                postPayResult(BaseResp.ErrCode.ERR_SENT_FAILED);
            }

            @Override
            public void onError() {
                postPayResult(BaseResp.ErrCode.ERR_COMM);
            }
        });
        // Closes at once after the event is posted, whatever the outcome.
        finish();
    }

    /**
     * Every hook above ends here, so each outcome posts exactly one event.
     */
    private void postPayResult(int code) {
        // Type 1 marks a WeChat pay result for FindWebViewActivity.
        EventBus.getDefault().post(new PayResultEvent(1, code));
    }
}
