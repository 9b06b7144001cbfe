/*
 * Final step of a WeChat or Alipay sign-in that needs a phone number bound. The screen sends an
 * SMS code to the phone from the intent, verifies the code the user types, and then submits the
 * binding; on success it stores the session and opens the home screen. Control runs from
 * requestCode, through a countdown shown on resendCodeView, to verifyCode once six characters are
 * typed, and then to bindWechatAccount or bindAlipayAccount depending on loginType. The countdown
 * handler and the bind subscription are the shared state that onDestroy cleans up.
 */
package com.tornetra.aoying.storewood.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import rx.Subscriber;
import rx.Subscription;

import cn.jpush.sms.SMSSDK;
import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.request.AlipayLoginApi;
import com.tornetra.aoying.storewood.request.WeixinLoginApi;
import com.tornetra.aoying.storewood.base.TransparentStatusBarCompatActivity;
import com.tornetra.aoying.storewood.event.LoginEvent;
import com.tornetra.aoying.storewood.manager.JPushManager;
import com.tornetra.aoying.storewood.manager.UserSession;
import com.tornetra.aoying.storewood.entity.AlipayLogin3;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.Login;
import com.tornetra.aoying.storewood.entity.WXLogin3;
import com.tornetra.aoying.storewood.util.ErrorMessages;
import com.tornetra.aoying.storewood.util.ResponseUtils;
import com.tornetra.aoying.storewood.ui.home.HomeActivity;
import com.tornetra.aoying.storewood.weiget.TitleBar;

import java.util.Locale;

/**
 * 验证码界面
 */
public class ValidateRelationPhoneActivity extends TransparentStatusBarCompatActivity {

    /**
     * 1 selects the WeChat bind and 2 the Alipay bind; -1 means the extra was missing, and the
     * screen then closes.
     */
    private int loginType;
    //微信与支付宝登录共用
    //验证码接收者
    private String phone;
    //token
    private String token;
    //open_id
    private String openId;
    private TextView resendCodeView;
    /**
     * Seconds left before the resend link is re-enabled; startCountdown sets it to 60 and
     * countdownHandler decrements it.
     */
    private int countdown;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化loginType
        Intent intent = getIntent();
        // -1 is the value returned when the caller passed no login_type, so it doubles as the
        // missing marker.
        loginType = intent.getIntExtra("login_type", -1);
        if (loginType == -1) {
            finish();
            return;
        }
        phone = intent.getStringExtra("phone");
        token = intent.getStringExtra("token");
        openId = intent.getStringExtra("opne_id");
        // The SMS calls and the bind requests all need these three values, so the screen closes
        // before inflating its layout if any of them is null or empty; the return skips the view
        // lookups.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(token) || TextUtils.isEmpty(openId)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_validate_relation_phone);
        TitleBar titleBar = findViewById(R.id.titlebar);
        resendCodeView = findViewById(R.id.tv_retry_send_code);
        EditText codeEditView = findViewById(R.id.cev_code);
        TextView agreementView = findViewById(R.id.tv_user_agreement);

        titleBar.setNavEnable(true);
        titleBar.setNavIcon(R.mipmap.ic_arrow_back_black);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavigationClick() {
                finish();
            }
        });

        // Starts disabled and is enabled only when a code request fails or its countdown runs out,
        // so the link cannot start a new request while one is pending or counting down.
        resendCodeView.setEnabled(false);
        resendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });
        codeEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Verification fires only when the length becomes exactly six, e.g. on typing the
                // sixth character; a seventh character does not fire it again, but deleting back
                // to five and retyping does.
                if (s.length() == 6) {
                    verifyCode(s.toString());
                }
            }
        });

        //初始化sms接口
        SMSSDK.getInstance().initSdk(getApplicationContext());
    }

    /**
     * Sends the first code once the screen resumes; the SMS SDK was initialised at the end of
     * onCreate.
     */
    @Override
    protected void onFirstResume() {
        requestCode();
    }

    private void verifyCode(String code) {
        // On a successful check the dialog stays up through the bind request and is dismissed by
        // that request's handleResult or onError; on a failed check it is dismissed below.
        showWaitingDialog(null);
        SMSSDK.getInstance().checkSmsCodeAsyn(phone, code, new SmscheckListener() {
            @Override
            public void checkCodeSuccess(String msg) {
                //验证通过后判断登录方式，登录
                switch (loginType) {
                    case 1:
                        bindWechatAccount();
                        break;
                    case 2:
                        bindAlipayAccount();
                        break;
                }

            }

            @Override
            public void checkCodeFail(int errCode, String msg) {
                // ErrorMessages turns the SDK error code into a message; the typed code stays in
                // the field so the user can correct it.
                showToast(ErrorMessages.getErrorMessage(ValidateRelationPhoneActivity.this, errCode));
                dismissWaitingDialog();
            }
        });
    }

    /**
     * Only the latest bind request is kept, and onDestroy cancels it.
     */
    private Subscription subscription;

    /**
     * 绑定微信
     */
    private void bindWechatAccount() {
        String rid = JPushManager.getRegistrationId(this);
        //生成随机数
        int random = (int) ((Math.random() * 9 + 1) * 100000);
        // random falls in 100000..999999 because Math.random() is in [0,1) and the factor is
        // therefore in [1,10); e.g. 0.5 gives 5.5 * 100000 = 550000. It is sent as a string
        // together with the push registration id, token and openId.
        subscription = WeixinLoginApi.weixinLoginStep3(phone, String.valueOf(random), rid, token, openId)
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object response) {
                        handleResult((Base<WXLogin3>) response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissWaitingDialog();
                        e.printStackTrace();
                    }

                    // The reply is checked at two levels: ResponseUtils checks the envelope, then
                    // tcode inside the data. A tcode of 200 saves the timestamp, token and user,
                    // posts LoginEvent and goes home; 500 shows a server error; any other tcode
                    // only dismisses the dialog.
                    public void handleResult(Base<WXLogin3> base) {
                        dismissWaitingDialog();
                        if (!ResponseUtils.isSuccessful(base)) {
                            showToast(base.getMessage());
                        } else {
                            WXLogin3 weixinLogin3 = base.getData();
                            switch (weixinLogin3.getTcode()) {
                                case 200:
                                    UserSession.saveLoginTimeStamp(System.currentTimeMillis());
                                    Login loginResult = weixinLogin3.getLoginResult();
                                    // The authorization id from the login result is stored as the
                                    // session token.
                                    UserSession.saveToken(loginResult.getAuthorizationId());
                                    UserSession.saveUser(loginResult.getUser());
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new LoginEvent());
                                    goHome();
                                    break;
                                case 500:
                                    //服务器异常
                                    showToast(R.string.server_exception);
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * 绑定支付宝
     */
    private void bindAlipayAccount() {
        String rid = JPushManager.getRegistrationId(this);
        //生成随机数
        int random = (int) ((Math.random() * 9 + 1) * 100000);
        // Uses the same random range and parameters as the WeChat bind, sent to the Alipay
        // step-three call.
        subscription = AlipayLoginApi.submitLoginStep3(phone, String.valueOf(random), rid, token, openId).subscribe(new Subscriber() {
            @Override
            public void onNext(Object response) {
                handleResult((Base<AlipayLogin3>) response);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissWaitingDialog();
                e.printStackTrace();
            }

            public void handleResult(Base<AlipayLogin3> base) {
                dismissWaitingDialog();
                if (!ResponseUtils.isSuccessful(base)) {
                    showToast(base.getMessage());
                } else {
                    AlipayLogin3 alipayLogin3 = base.getData();
                    // Same tcode handling as the WeChat branch: 200 stores the session and goes
                    // home, and 500 shows a server error.
                    switch (alipayLogin3.getTcode()) {
                        case 200:
                            //保存登录时间戳
                            UserSession.saveLoginTimeStamp(System.currentTimeMillis());
                            Login loginResult = alipayLogin3.getLoginResult();
                            UserSession.saveToken(loginResult.getAuthorizationId());
                            UserSession.saveUser(loginResult.getUser());
                            org.greenrobot.eventbus.EventBus.getDefault().post(new LoginEvent());
                            goHome();
                            break;
                        case 500:
                            //服务器异常
                            showToast(R.string.server_exception);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Finishing here takes this screen off the back stack, so pressing back from home does not
     * return to code entry.
     */
    private void goHome() {
        startActivity(HomeActivity.class);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // Drops pending countdown ticks so the handler does not touch the views of a destroyed
        // activity; this also holds when onCreate closed the screen early and no tick was ever
        // queued.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //重发验证码
    private void updateResendText(int duration) {
        // E.g. a duration of 42 gives "<phone> 42秒后重发", with the phone number first.
        resendCodeView.setText(String.format(Locale.getDefault(), "%s %d秒后重发", phone, duration));
    }

    private void startCountdown() {
        resendCodeView.setEnabled(false);
        // The first tick comes after one second and shows 59; the sixtieth tick, about a minute
        // in, reaches 0 and re-enables the link.
        countdown = 60;
        countdownHandler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Created while the activity is constructed, so it runs on the main thread's looper. Each
     * message with what == 1 is one countdown tick and schedules the next until countdown reaches
     * zero; any other message is not handled.
     */
    private Handler countdownHandler = new Handler(new Handler.Callback() {
        String resendText;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    countdown--;
                    // At zero the link shows the retry text and becomes clickable, and no further
                    // tick is scheduled, which ends the chain.
                    if (countdown == 0) {
                        //恢复可点击状态
                        resendCodeView.setText(String.format("%s %s", phone, getString(R.string.click_retry_send_code_format)));
                        resendCodeView.setEnabled(true);
                    } else {
                        if (resendText == null) {
                            resendText = getString(R.string.re_get_authentication_code);
                        }
                        updateResendText(countdown);
                        countdownHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                    return true;
            }
            return false;
        }
    });

    /**
     * Shows the waiting dialog until the SDK answers. Success starts the 60-second countdown;
     * failure enables the resend link at once with the retry text and shows the mapped error.
     */
    private void requestCode() {
        //先等待，等验证码发送成功后再编辑
        showWaitingDialog(null);
        //发短信到phone
        SMSSDK.getInstance().getSmsCodeAsyn(phone, "21490", new SmscodeListener() {
            @Override
            public void getCodeSuccess(String uuid) {
                startCountdown();
                dismissWaitingDialog();
            }

            @Override
            public void getCodeFail(int errCode, String errMsg) {
                resendCodeView.setText(String.format("%s %s", phone, getString(R.string.click_retry_send_code_format)));
                resendCodeView.setEnabled(true);
                showToast(ErrorMessages.getErrorMessage(ValidateRelationPhoneActivity.this, errCode));
                dismissWaitingDialog();
            }
        });
    }
}
