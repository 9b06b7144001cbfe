/*
 * Signs a user in by phone number, WeChat or Alipay. The phone path groups the field as 3-4-4
 * digits, keeps the digits in registeredPhone, asks the server whether the account exists and
 * opens EnterLoginPasswordActivity for a registered number. WeChat login sends a request, later
 * receives a code through onNewIntent and submits it from onResume. Alipay login fetches a sign,
 * runs the SDK's authV2 off the main thread and submits the auth code it returns. Each third-party
 * result either stores the session and goes home or opens BingPhoneActivity, and onDestroy cancels
 * the held network subscriptions.
 */
package com.tornetra.aoying.storewood.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import rx.functions.Func1;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.alipay.sdk.app.AuthTask;
import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.request.AlipayLoginApi;
import com.tornetra.aoying.storewood.request.CheckUserApi;
import com.tornetra.aoying.storewood.request.WeixinLoginApi;
import com.tornetra.aoying.storewood.base.TransparentStatusBarCompatActivity;
import com.tornetra.aoying.storewood.event.SettingNewPasswordEvent;
import com.tornetra.aoying.storewood.event.LoginEvent;
import com.tornetra.aoying.storewood.manager.JPushManager;
import com.tornetra.aoying.storewood.manager.UserSession;
import com.tornetra.aoying.storewood.entity.AlipayLogin1;
import com.tornetra.aoying.storewood.entity.AlipayLogin2;
import com.tornetra.aoying.storewood.entity.AuthResult;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.CheckUserExist;
import com.tornetra.aoying.storewood.entity.Login;
import com.tornetra.aoying.storewood.entity.WXLogin2;
import com.tornetra.aoying.storewood.util.ResponseUtils;
import com.tornetra.aoying.storewood.util.WeChatHelper;
import com.tornetra.aoying.storewood.ui.home.HomeActivity;
import com.tornetra.aoying.storewood.weiget.TitleBar;

import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @Description: 密码登录界面
 */
public class PasswordLoginActivity extends TransparentStatusBarCompatActivity implements View.OnClickListener {
    private Subscription checkUserSubscription;

    private TitleBar titleBar;
    private ImageView wechatIcon;
    private ImageView alipayIcon;
    /**
     * Each Alipay and WeChat request keeps its own subscription so onDestroy can cancel whichever
     * are still pending. Any of them may still be null if its flow never started.
     */
    private Subscription alipaySignSubscription;
    private Subscription alipayAuthSubscription;
    private Subscription alipayLoginSubscription;
    private Subscription wechatLoginSubscription;

    /**
     * Set from the "weixin_code" extra in onNewIntent and consumed in onResume. It is cleared when
     * the login request ends, in success or error, so a later resume does not resend it.
     */
    private String weixinCode;
    private EditText phoneEditText;
    private Button nextButton;

    /**
     * Holds the field text with its spaces. It is first taken from the "register_phone_space"
     * extra, then overwritten by the watcher on every change.
     */
    private String phoneNumber;
    /**
     * Holds the digits only; this is the value sent to the server and passed on to the password
     * page.
     */
    private String registeredPhone = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_login);
        initThirdPartyIcons();
        phoneEditText = findViewById(R.id.activity_password_login_enter_phone_number_edt);
        nextButton = findViewById(R.id.activity_password_login_next_btn);
        // Disabled before the extras are read, so at startup only the prefill path in
        // readIntentExtras can enable it.
        nextButton.setEnabled(false);
        // Runs after both views are found and before the watcher is attached, so the prefill's
        // setText does not pass through the watcher. That is why readIntentExtras sets
        // registeredPhone and the button style itself.
        readIntentExtras();
        initPhoneInputWatcher();
        titleBar = findViewById(R.id.titlebar);
        titleBar.setNavEnable(true);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavigationClick() {
                finish();
            }
        });
        nextButton.setOnClickListener(this);
        // Needed for onLoginEvent and onSettingNewPasswordEvent; it is undone first thing in
        // onDestroy.
        EventBus.getDefault().register(this);
    }


    /**
     * 输入手机号码框的输入，规则控制
     */
    private void initPhoneInputWatcher() {
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phoneNumber = s.toString();
                // When an insertion leaves 3 or 8 characters ending in a digit, a space is
                // appended, e.g. "138" becomes "138 ". The setText re-enters the watcher at length
                // 4 or 9, where neither branch fires.
                if ((phoneNumber.length() == 3 || phoneNumber.length() == 8) && phoneNumber.charAt(phoneNumber.length() - 1) != ' ' && before < count) {
                    phoneNumber += " ";
                    phoneEditText.setText(phoneNumber);
                    phoneEditText.setSelection(phoneNumber.length());
                } else if ((phoneNumber.length() == 3 || phoneNumber.length() == 8) && phoneNumber.charAt(phoneNumber.length() - 1) != ' ' && before > count) {
                    // On deletion this trims one more character: backspacing the space out of "138
                    // 1234 " gives "138 1234", which becomes "138 123".
                    phoneNumber = phoneNumber.substring(0, phoneNumber.length() - 1);
                    phoneEditText.setText(phoneNumber);
                    phoneEditText.setSelection(phoneNumber.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are stripped before counting, so both "138 1234 5678" and a pasted
                // "13812345678" enable the button.
                if (s.toString().replace(" ", "").length() == 11) {
                    nextButton.setBackgroundResource(R.drawable.border_concers);
                    nextButton.setTextColor(getResources().getColor(R.color.click_d73e3e));
                    // Updated only at exactly 11 digits; shorter text leaves the previous value,
                    // and the button is then disabled instead.
                    registeredPhone = s.toString().replace(" ", "");
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setBackgroundResource(R.drawable.border_button_no);
                    nextButton.setTextColor(getResources().getColor(R.color.text_666666));
                    nextButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * 读取
     */
    private void readIntentExtras() {
        phoneNumber = getIntent().getStringExtra("register_phone_space");
        // The launching intent must carry a "jump_tag" extra, since equals is called on it
        // directly. Only "EnterRegisterPhoneActivity" prefills; other tags leave the field empty
        // and the button disabled.
        String jumpTag = getIntent().getStringExtra("jump_tag");
        if (jumpTag.equals("EnterRegisterPhoneActivity")) {
            registeredPhone = getIntent().getStringExtra("register_phone");
            // setSelection uses the spaced text's length, so this branch also needs
            // "register_phone_space" to be present.
            phoneEditText.setText(phoneNumber);
            phoneEditText.setSelection(phoneNumber.length());
            nextButton.setBackgroundResource(R.drawable.border_concers);
            nextButton.setTextColor(getResources().getColor(R.color.click_d73e3e));
            nextButton.setEnabled(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only stores the code; Android calls onResume after onNewIntent when the activity comes
        // back to the front, and the request is sent there.
        weixinCode = intent.getStringExtra("weixin_code");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // isEmpty treats both null and an empty extra as no pending code.
        if (!TextUtils.isEmpty(weixinCode)) {
            showWaitingDialog(R.string.waiting);
            loginWithWechatCode(weixinCode);
        }
    }

    /**
     * 点击下一步按钮
     */
    private void onNextClicked() {
        // registeredPhone starts empty and is filled only at 11 digits or from a prefilled
        // intent.
        if (registeredPhone.length() < 11) {
            showToast(R.string.phone_get_code_pormpt);
        } else {
            checkUserExistsForLogin();
        }
    }

    /**
     * 验证用户名是否存在
     */
    private void checkUserExistsForLogin() {
        showWaitingDialog(null);
        // Checks the digits-only number against the server; the waiting dialog is closed in both
        // onError and checkUserResult.
        checkUserSubscription = CheckUserApi.checkUserExist(registeredPhone)
                .map(new Func1<Base<CheckUserExist>, CheckUserExist>() {
                    @Override
                    public CheckUserExist call(Base<CheckUserExist> base) {
                        return base.getData();
                    }
                }).subscribe(new Subscriber<CheckUserExist>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissWaitingDialog();
                        showToast(R.string.network_error);
                    }

                    @Override
                    public void onNext(CheckUserExist checkUserExist) {
                        checkUserResult(checkUserExist);
                    }

                    public void checkUserResult(CheckUserExist checkUserExist) {
                        dismissWaitingDialog();
                        // Only "1" opens the password page; "0" and "2" show toasts, and any other
                        // value just closes the dialog.
                        if (checkUserExist.getResult().equals("0")) {
                            showToast(R.string.account_not_registered);
                        } else if (checkUserExist.getResult().equals("1")) {
                            openEnterPasswordPage();
                        }

                        if (checkUserExist.getResult().equals("2")) {
                            showToast(R.string.phone_get_code_pormpt);
                        }
                    }
                });
    }

    /**
     * 打开密码输入页面
     */
    private void openEnterPasswordPage() {
        // Passes the digits-only number under "EnterLoginPasswordActivity_phone_number"; this
        // screen stays open underneath.
        Intent intent = new Intent(PasswordLoginActivity.this, EnterLoginPasswordActivity.class);
        intent.putExtra("EnterLoginPasswordActivity_phone_number", registeredPhone);
        startActivity(intent);
    }

    /**
     * 微信登录
     */
    private void loginWithWechatCode(String code) {
        // Sends the code together with the JPush registration id. The subscriber is typed Object,
        // so onNext casts each item to Base<WXLogin2>.
        wechatLoginSubscription = WeixinLoginApi
                .weixinLoginStep2(JPushManager.getRegistrationId(this), code)
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing the code on failure too keeps onResume from submitting the same
                        // code again.
                        weixinCode = null;
                        dismissWaitingDialog();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleWxLoginResult((Base<WXLogin2>) o);
                    }

                    public void handleWxLoginResult(Base<WXLogin2> base) {
                        weixinCode = null;
                        dismissWaitingDialog();
                        // A failed envelope shows the server's message and returns before tcode is
                        // read.
                        if (!ResponseUtils.isSuccessful(base)) {
                            showToast(base.getMessage());
                            return;
                        }

                        WXLogin2 data = base.getData();

                        // tcode 200 stores the login time, the authorizationId as token and the
                        // user, then goes home. 202 opens BingPhoneActivity with login_type 1 and
                        // the returned asstoken and openid. 400, 500 and 600 map to toasts, and
                        // any other tcode ends with only the dialog closed.
                        switch (data.getTcode()) {
                            case 200:
                                UserSession.saveLoginTimeStamp(System.currentTimeMillis());
                                Login loginResult = data.getLoginResult();
                                UserSession.saveToken(loginResult.getAuthorizationId());
                                UserSession.saveUser(loginResult.getUser());
                                onLoginSuccess();
                                break;
                            case 202:
                                Intent intent = new Intent(PasswordLoginActivity.this, BingPhoneActivity.class);
                                intent.putExtra("login_type", 1);  //微信登录
                                intent.putExtra("token", base.getData().getAsstoken());
                                intent.putExtra("opne_id", base.getData().getOpenid());
                                startActivity(intent);
                                break;
                            case 400:
                                showToast(R.string.validation_failed);
                                break;
                            case 500:
                                showToast(R.string.server_exception);
                                break;
                            case 600:
                                showToast(R.string.login_exception);
                                break;
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent loginEvent) {
        // Any LoginEvent finishes this screen, including the one onLoginSuccess posts.
        finish();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettingNewPasswordEvent(SettingNewPasswordEvent settingNewPasswordEvent) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so no event reaches the activity during teardown. Each subscription
        // is then cancelled if it exists and is still active.
        EventBus.getDefault().unregister(this);
        super.onDestroy();

        if (null != checkUserSubscription && !checkUserSubscription.isUnsubscribed()) {
            checkUserSubscription.unsubscribe();
        }
        if (null != alipaySignSubscription && !alipaySignSubscription.isUnsubscribed()) {
            alipaySignSubscription.unsubscribe();
        }
        if (null != alipayAuthSubscription && !alipayAuthSubscription.isUnsubscribed()) {
            alipayAuthSubscription.unsubscribe();
        }
        if (null != alipayLoginSubscription && !alipayLoginSubscription.isUnsubscribed()) {
            alipayLoginSubscription.unsubscribe();
        }
        if (null != wechatLoginSubscription && !wechatLoginSubscription.isUnsubscribed()) {
            wechatLoginSubscription.unsubscribe();
        }
    }

    private void initThirdPartyIcons() {
        wechatIcon = findViewById(R.id.wechat_iv);
        wechatIcon.setOnClickListener(this);

        alipayIcon = findViewById(R.id.alipay_iv);
        alipayIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // One listener serves both icons and the next button, dispatching by view id.
        switch (view.getId()) {
            case R.id.wechat_iv:
                // Only sends the request; this class picks up a code later from the "weixin_code"
                // extra in onNewIntent.
                WeChatHelper.sendLoginRequest(getApplicationContext());
                break;
            case R.id.alipay_iv:
                startAlipayAuthorization();
                break;
            case R.id.activity_password_login_next_btn:
                onNextClicked();
                break;
        }
    }

    /**
     * 支付宝登录验证
     */
    private void startAlipayAuthorization() {
        // Alipay login is three chained steps: this call fetches a sign from the server,
        // loginWithAlipayAuth hands it to the Alipay SDK, and loginWithAlipayCode sends the
        // returned auth code back to the server.
        showWaitingDialog(R.string.waiting);
        alipaySignSubscription = AlipayLoginApi
                .getLoginStep1()
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissWaitingDialog();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleAlipayLogin1Result((Base<AlipayLogin1>) o);
                    }

                    public void handleAlipayLogin1Result(Base<AlipayLogin1> base) {
                        // The dialog is closed here; the SDK step shows none, and
                        // loginWithAlipayCode opens a new one.
                        dismissWaitingDialog();
                        if (!ResponseUtils.isSuccessful(base)) {
                            showToast(base.getMessage());
                            return;
                        }

                        AlipayLogin1 data = base.getData();
                        // In this step tcode is a String, unlike the int tcode of step 2. Only
                        // "200" continues, "500" shows a toast, and other values end silently.
                        switch (data.getTcode()) {
                            case "200":
                                loginWithAlipayAuth(data.getSign());
                                break;
                            case "500":
                                showToast(R.string.server_exception);
                                break;
                        }
                    }
                });
    }

    /**
     * 支付宝授权登录
     */
    private void loginWithAlipayAuth(String sign) {
        // AuthTask is built on the calling thread with this activity and bundled with the sign
        // through Observable.just. authV2 then runs on the io scheduler, keeping the main thread
        // free, and the result map comes back on the main thread, where toasts and the next
        // request are issued.
        alipayAuthSubscription = Observable
                .just(new Object[]{new AuthTask(this), sign})
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object[], Map<String, String>>() {
                    @Override
                    public Map<String, String> call(Object[] objects) {
                        return ((AuthTask) objects[0]).authV2((String) objects[1], true);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only logs; this step showed no dialog, so there is nothing to dismiss.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleAuthResult((Map<String, String>)o);
                    }

                    public void handleAuthResult(Map<String, String> rawResult) {
                        AuthResult authResult = new AuthResult(rawResult, true);
                        String resultStatus = authResult.getResultStatus();
                        String resultCode = authResult.getResultCode();

                        // 判断resultStatus 为“9000”且result_code
                        // 为“200”则代表授权成功
                        if (TextUtils.equals("9000", resultStatus) && TextUtils.equals("200", resultCode)) {
                            String authCode = authResult.getAuthCode();
                            // The auth code returned by the SDK is what the server exchanges in
                            // step 2.
                            loginWithAlipayCode(authCode);
                        } else {
                            // 其他状态值则为授权失败
                            switch (resultStatus) {
                                case "6001":
                                    showToast(R.string.you_canceled_the_login_auth);
                                    break;
                                case "6002":
                                    showToast(R.string.network_error);
                                    break;
                                case "4000":
                                    showToast(R.string.alipay_syatem_exception);
                                    break;
                            }

                            // Runs whether or not the resultStatus switch above matched, so one
                            // failure can toast twice: resultStatus "4000" with resultCode "202"
                            // shows alipay_syatem_exception two times. Codes in neither switch
                            // show nothing.
                            switch (resultCode) {
                                case "1005":
                                    showToast(R.string.alipay_account_has_been_frozen);
                                    break;
                                case "202":
                                    showToast(R.string.alipay_syatem_exception);
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * 支付宝登录-使用authCode登录
     */
    private void loginWithAlipayCode(String authCode) {
        // A new dialog is shown because the auth step left none open.
        showWaitingDialog(R.string.waiting);
        alipayLoginSubscription = AlipayLoginApi
                .submitLoginStep2(JPushManager.getRegistrationId(this), authCode)
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissWaitingDialog();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleAlipayLogin2Result((Base<AlipayLogin2>)o);
                    }

                    public void handleAlipayLogin2Result(Base<AlipayLogin2> base) {
                        dismissWaitingDialog();
                        if (!ResponseUtils.isSuccessful(base)) {
                            showToast(base.getMessage());
                            return;
                        }

                        AlipayLogin2 data = base.getData();
                        // Handled like the WeChat step 2 result: 200 stores the session and goes
                        // home, and 202 opens BingPhoneActivity, here with login_type 2.
                        switch (data.getTcode()) {
                            case 200:
                                UserSession.saveLoginTimeStamp(System.currentTimeMillis());
                                Login loginResult = data.getLoginResult();
                                UserSession.saveToken(loginResult.getAuthorizationId());
                                UserSession.saveUser(loginResult.getUser());
                                onLoginSuccess();
                                break;
                            case 202:
                                Intent intent = new Intent(PasswordLoginActivity.this,
                                        BingPhoneActivity.class);
                                intent.putExtra("login_type", 2);  //支付宝登录
                                intent.putExtra("token", base.getData().getAsstoken());
                                intent.putExtra("opne_id", base.getData().getOpenid());
                                startActivity(intent);
                                break;
                            case 400:
                                showToast(R.string.validation_failed);
                                break;
                            case 500:
                                showToast(R.string.server_exception);
                                break;
                            case 600:
                                showToast(R.string.login_exception);
                                break;
                        }
                    }
                });
    }

    /**
     * 登录成功-跳转到home页面
     */
    private void onLoginSuccess() {
        // Starts home, posts LoginEvent to every registered subscriber and then finishes.
        // onLoginEvent in this class also calls finish for that same event.
        startActivity(HomeActivity.class);
        EventBus.getDefault().post(new LoginEvent());
        finish();
    }

}
