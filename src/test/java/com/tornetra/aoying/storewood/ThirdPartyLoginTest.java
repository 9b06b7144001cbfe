/*
 * Tests WeChat and Alipay sign-in through the login screen and the phone-binding screens. A WeChat
 * reply is built as a SendAuth.Resp bundle and sent with the SDK's MMessageActV2 to the app's own
 * package. The recorded start opens WXEntryActivity, and whatever that activity starts is handed
 * back to the login screen as a new intent. requestState reads WeChatHelper's private static state
 * by reflection, so a reply can echo the state of the latest request, or deliberately not.
 * bindPhone walks BingPhoneActivity and ValidateRelationPhoneActivity with the SMS code for the
 * phone. For WeChat, a first sign-in goes through binding and a later one goes straight home. For
 * Alipay, the failing AuthTask is followed by step 2 called directly.
 */
package com.tornetra.aoying.storewood;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tornetra.aoying.storewood.entity.AlipayLogin2;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.manager.JPushManager;
import com.tornetra.aoying.storewood.manager.UserSession;
import com.tornetra.aoying.storewood.request.AlipayLoginApi;
import com.tornetra.aoying.storewood.ui.home.HomeActivity;
import com.tornetra.aoying.storewood.ui.login.BingPhoneActivity;
import com.tornetra.aoying.storewood.ui.login.PasswordLoginActivity;
import com.tornetra.aoying.storewood.ui.login.ValidateRelationPhoneActivity;
import com.tornetra.aoying.storewood.util.WeChatHelper;
import com.tornetra.aoying.storewood.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** WeChat and Alipay sign-in, binding a phone on an account's first sign-in. */
public class ThirdPartyLoginTest extends ShopTestBase {

    private static ActivityController<PasswordLoginActivity> loginScreen() {
        // Opens the login screen with jump_tag "RegisterActivity". setup() takes it through
        // create, start and resume.
        return Robolectric.buildActivity(PasswordLoginActivity.class,
                new Intent().putExtra("jump_tag", "RegisterActivity")).setup();
    }

    /** The state WeChat echoes back: the one the app put in its latest SendAuth request. */
    private static String requestState() throws Exception {
        // The field is static, so get(null) reads it. Each tap on the WeChat icon replaces the
        // value.
        Field field = WeChatHelper.class.getDeclaredField("requestState");
        field.setAccessible(true);
        return (String) field.get(null);
    }

    /** WeChat's SendAuth answer, sent the way WeChat sends it, to the app's wxapi.WXEntryActivity. */
    private static Intent weChatReply(int errCode, String code, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = state;
        Bundle bundle = new Bundle();
        // toBundle writes errCode, code and state under the SDK's own keys, which is how
        // WXEntryActivity can read them back.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // send starts an activity in targetPkgName. Robolectric records that start, and the next
        // line opens WXEntryActivity with it.
        MMessageActV2.send(app, args);
        open(WXEntryActivity.class, nextStarted());
        // Returns what WXEntryActivity starts in turn, or null when it starts nothing; the
        // rejection test relies on that null.
        return nextStarted();
    }

    /** Taps the WeChat icon, lets WeChat answer with the code, and returns what the login screen starts. */
    private static Intent weChatSignIn(String code) throws Exception {
        ActivityController<PasswordLoginActivity> login = loginScreen();
        login.get().findViewById(R.id.wechat_iv).performClick();
        // Pausing and stopping imitates the user leaving for WeChat, so the reply later arrives on
        // a stopped activity, as it does on a device.
        login.pause().stop();
        Intent back = weChatReply(BaseResp.ErrCode.ERR_OK, code, requestState());
        assertEquals(code, back.getStringExtra("weixin_code"));
        // newIntent delivers the code to the existing login activity, and restart().resume()
        // brings it back to the front.
        login.newIntent(back).restart().resume();
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda store the intent it polled, since a lambda can
        // only capture effectively final locals.
        waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** BingPhoneActivity -> ValidateRelationPhoneActivity -> SMS code -> step 3; returns the started screen. */
    private static Intent bindPhone(Intent bingPhone, String phone) {
        BingPhoneActivity bind = open(BingPhoneActivity.class, bingPhone);
        type(bind, R.id.phone_edt, phone);
        bind.findViewById(R.id.phone_next_btn).performClick();
        ValidateRelationPhoneActivity validate = open(ValidateRelationPhoneActivity.class, nextStarted());
        // No button is tapped after the code is typed; the test expects a complete SMS code alone
        // to lead to the next start.
        type(validate, R.id.cev_code, smsCode(phone));
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        // Both binding screens must be finishing, so Back from the screen they open cannot return
        // to them.
        assertTrue(bind.isFinishing() && validate.isFinishing());
        return next[0];
    }

    @Test
    public void weChatSignInBindsAPhoneFirstThenLogsInDirectly() throws Exception {
        Intent bingPhone = weChatSignIn("wx-code-t2");
        assertEquals(BingPhoneActivity.class.getName(), bingPhone.getComponent().getClassName());
        // login_type is 1 on the WeChat path and 2 on the Alipay path (see alipaySignIn); the
        // default 0 would mean the extra is missing.
        assertEquals(1, bingPhone.getIntExtra("login_type", 0));
        Intent home = bindPhone(bingPhone, "13900020003");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("13900020003", UserSession.getUser().getPhone());
        // The bound user carries the id passed on as the "opne_id" extra as its WeChat id.
        assertEquals(bingPhone.getStringExtra("opne_id"), UserSession.getUser().getWeixinid());

        UserSession.logout();
        // The same code, now tied to a bound account, goes straight to HomeActivity with no
        // binding screens.
        assertEquals(HomeActivity.class.getName(), weChatSignIn("wx-code-t2").getComponent().getClassName());
        assertTrue(UserSession.isLoggedIn());
        assertTrue(UserSession.getLoginTimeStamp() > 0);
    }

    @Test
    public void weChatHelperTakesOnlyASuccessfulReplyToTheLatestRequest() throws Exception {
        // Two taps make two requests with two states, and only the second (latest) may be
        // answered.
        ActivityController<PasswordLoginActivity> login = loginScreen();
        login.get().findViewById(R.id.wechat_iv).performClick();
        String first = requestState();
        login.get().findViewById(R.id.wechat_iv).performClick();
        String latest = requestState();

        // Each of these returns null: a reply with the older state, with no state, cancelled by
        // the user, or with auth denied. Only ERR_OK carrying the latest state passes the code on
        // as weixin_code.
        assertNull(weChatReply(BaseResp.ErrCode.ERR_OK, "c1", first));
        assertNull(weChatReply(BaseResp.ErrCode.ERR_OK, "c1", null));
        assertNull(weChatReply(BaseResp.ErrCode.ERR_USER_CANCEL, "c1", latest));
        assertNull(weChatReply(BaseResp.ErrCode.ERR_AUTH_DENIED, "c1", latest));
        assertEquals("c1", weChatReply(BaseResp.ErrCode.ERR_OK, "c1", latest).getStringExtra("weixin_code"));
    }

    @Test
    public void alipaySignIn() {
        // Without the Alipay app, AuthTask answers at once with resultStatus 4000.
        PasswordLoginActivity login = loginScreen().get();
        // The expected toast arrives asynchronously, hence waitFor, and no screen is started and
        // no user is logged in.
        login.findViewById(R.id.alipay_iv).performClick();
        waitFor(() -> "支付宝系统异常".equals(lastToast()));
        assertNull(nextStarted());
        assertFalse(UserSession.isLoggedIn());

        // Step 2 with an auth code of an account not yet bound, then the app's binding screens with
        // the extras PasswordLoginActivity gives them for Alipay (login_type 2), and step 3.
        final AtomicReference<Base<AlipayLogin2>> step2 = new AtomicReference<>();
        // Step 2 is called directly with the push registration id and an auth code, skipping
        // AuthTask. The result arrives asynchronously through subscribe, so the test polls for it.
        AlipayLoginApi.submitLoginStep2(JPushManager.getRegistrationId(login), "ali-code-t2").subscribe(step2::set);
        waitFor(() -> step2.get() != null);
        // The test expects tcode 202 for this code before building the binding intent.
        assertEquals(202, step2.get().getData().getTcode());
        Intent bingPhone = new Intent().putExtra("login_type", 2)
                .putExtra("token", step2.get().getData().getAsstoken())
                .putExtra("opne_id", step2.get().getData().getOpenid());
        bingPhone.setClass(login, BingPhoneActivity.class);
        Intent home = bindPhone(bingPhone, "13900020004");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("13900020004", UserSession.getUser().getPhone());
        // After binding, the Alipay open id from step 2 is stored as the user's Alipay id.
        assertEquals(step2.get().getData().getOpenid(), UserSession.getUser().getAlipayid());
    }
}
