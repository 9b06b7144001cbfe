/*
 * Receives the WeChat login response through WeChatHelper.handleIntent. On success it starts
 * PasswordLoginActivity with the auth code in its extras; every other outcome does nothing. The
 * activity shows nothing and closes at once after handing over the intent.
 */
package com.tornetra.aoying.storewood.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tornetra.aoying.storewood.ui.login.PasswordLoginActivity;
import com.tornetra.aoying.storewood.util.WeChatHelper;

/**
 * 微信登录回调：把授权code交给已打开的PasswordLoginActivity
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent picks the callback method below that matches the outcome.
        WeChatHelper.handleIntent(this, getIntent(), new WeChatHelper.WeChatCallback() {
            @Override
            public void onSuccess(BaseResp resp) {
                // CLEAR_TOP with SINGLE_TOP hands the code to the open login screen through
                // onNewIntent instead of creating a new one.
                Intent intent = new Intent(WXEntryActivity.this, PasswordLoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The extras carry a tag naming this screen as the sender and the code from the
                // login response.
                intent.putExtra("jump_tag", "WXEntryActivity");
                // The cast expects a success arriving here to be a SendAuth.Resp, the type of a
                // login response.
                intent.putExtra("weixin_code", ((SendAuth.Resp) resp).code);
                startActivity(intent);
            }

            // Cancel, denial, unsupported, banned, send failure and error all leave the login
            // screen as it is.
            @Override
            public void onCancelled() {
            }

            @Override
            public void onAuthDenied() {
            }

            @Override
            public void onUnsupported() {
            }

            @Override
            public void onBanned() {
            }

            @Override
            public void onSendFailed() {
            }

            @Override
            public void onError() {
            }
        });
        // finish runs whatever the outcome, so this screen never stays on the stack.
        finish();
    }
}
