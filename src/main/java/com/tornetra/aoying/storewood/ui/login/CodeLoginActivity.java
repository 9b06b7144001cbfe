/*
 * Logs a user in with a one-time SMS code sent to a phone number passed in by the launching
 * intent. On first resume the code is requested through SMSSDK, and success starts a 60-second
 * countdown driven by delayed handler messages that keeps the resend link disabled. Entering
 * exactly six characters enables the login button, which verifies the code with SMSSDK and then
 * calls LoginPlusApi with the phone number and the JPush registration id. A successful response
 * stores the timestamp, token and user in UserSession, opens HomeActivity, posts a LoginEvent and
 * finishes.
 */
package com.tornetra.aoying.storewood.ui.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import rx.Subscriber;
import rx.Subscription;

import cn.jpush.sms.SMSSDK;
import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.base.TransparentStatusBarCompatActivity;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.Login;
import com.tornetra.aoying.storewood.event.LoginEvent;
import com.tornetra.aoying.storewood.manager.JPushManager;
import com.tornetra.aoying.storewood.manager.UserSession;
import com.tornetra.aoying.storewood.request.LoginPlusApi;
import com.tornetra.aoying.storewood.ui.home.HomeActivity;
import com.tornetra.aoying.storewood.util.ErrorMessages;
import com.tornetra.aoying.storewood.util.ResponseUtils;
import com.tornetra.aoying.storewood.weiget.TitleBar;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class CodeLoginActivity extends TransparentStatusBarCompatActivity implements View.OnClickListener {
    private TextView phoneTipView;
    private EditText codeEdit;
    private TextView resendView;
    private Button loginButton;
    private String phoneNumber;
    /**
     * Holds the pending login request so onDestroy can cancel it.
     */
    private Subscription subscription;
    /**
     * Seconds left before a resend is allowed; startCountdown sets it to 60 and each handler tick
     * decrements it.
     */
    private int countdown;
    private TitleBar titleBar;
    /**
     * Each message 1 is one tick, rescheduled a second later until countdown reaches zero.
     * Example: startCountdown sets 60 and posts the first tick, which shows 59 and reposts. The
     * sixtieth tick, about 60 seconds in, reaches 0, restores the retry text and enables resend.
     * Other message codes return false so they are not treated as handled.
     */
    private Handler countdownHandler = new Handler(new Handler.Callback() {
        String resendHint;

        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = true;
            switch (msg.what) {
                case 1 /*倒计时间*/:
                    countdown--;
                    if (countdown == 0) {
                        resendView.setText(R.string.click_retry_send_code_format);
                        resendView.setEnabled(true);
                    } else {
                        if (resendHint == null) {
                            resendHint = getString(R.string.re_get_authentication_code);
                        }
                        showCountdown(countdown);
                        countdownHandler.sendEmptyMessageDelayed(1, 1000L);
                    }
                    break;
                default:
                    handled = false;
            }
            return handled;
        }
    });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        phoneTipView = findViewById(R.id.activity_code_login_code_send_to_phone_tv);
        codeEdit = findViewById(R.id.activity_code_login_enter_code_edt);
        loginButton = findViewById(R.id.activity_code_login_btn);
        resendView = findViewById(R.id.activity_code_lonin_next_send_code_tv);
        // Login stays disabled until the code watcher sees six characters.
        loginButton.setEnabled(false);

        phoneNumber = getIntent().getStringExtra("codeLoginPhoneNumber");
        titleBar = findViewById(R.id.titlebar);
        titleBar.setNavEnable(true);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {

            @Override
            public void onNavigationClick() {
                finish();
            }
        });
        // Resend stays disabled until a code request fails or the countdown ends; the first
        // request is sent automatically from onFirstResume.
        resendView.setEnabled(false);
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode();
            }
        });
        phoneTipView.setText(getString(R.string.code_send_to_phone) + phoneNumber + getString(R.string.up));
        bindCodeWatcher();
        loginButton.setOnClickListener(this);
        // The SDK is initialised with the application context here, before onFirstResume issues
        // the first code request.
        SMSSDK.getInstance().initSdk(this.getApplicationContext());
    }

    private void bindCodeWatcher() {
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                // Exactly six characters enable login; both five and seven disable it and restore
                // the inactive style.
                if (s.length() == 6) {
                    loginButton.setBackgroundResource(R.drawable.border_concers);
                    loginButton.setTextColor(getResources().getColor(R.color.click_d73e3e));
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setBackgroundResource(R.drawable.border_button_no);
                    loginButton.setTextColor(getResources().getColor(R.color.text_666666));
                    loginButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        sendSmsCode();
    }

    private void sendSmsCode() {
        showWaitingDialog(null);
        SMSSDK.getInstance().getSmsCodeAsyn(phoneNumber, "149634", new SmscodeListener() {
            @Override
            public void getCodeSuccess(String uuId) {
                // Success only starts the countdown; resend is re-enabled when the countdown
                // reaches zero.
                startCountdown();
                dismissWaitingDialog();
            }

            @Override
            public void getCodeFail(int errCode, String errMsg) {
                // No countdown runs after a failure, so resend is enabled right away for another
                // try.
                resendView.setText(R.string.click_retry_send_code_format);

                resendView.setEnabled(true);
                showToast(ErrorMessages.getErrorMessage(CodeLoginActivity.this, errCode));
                dismissWaitingDialog();
            }
        });
    }

    private void checkSmsCode(String code) {
        showWaitingDialog(R.string.sure_code);
        SMSSDK.getInstance().checkSmsCodeAsyn(phoneNumber, code, new SmscheckListener() {
            @Override
            public void checkCodeSuccess(String s) {
                // The waiting dialog is left open here; loginWithCode shows it again and dismisses
                // it when the server answers or the request fails.
                loginWithCode();
            }

            @Override
            public void checkCodeFail(int errCode, String errMsg) {
                showToast(ErrorMessages.getErrorMessage(CodeLoginActivity.this, errCode));
                dismissWaitingDialog();
            }
        });

    }

    private void loginWithCode() {

        showWaitingDialog(R.string.being_logged_in);
        final String jpushRegId = JPushManager.getRegistrationId(this);
        // The raw Subscriber receives each result as Object, so onNext casts it to Base<Login>;
        // onError dismisses the dialog and shows a generic network message.
        subscription = LoginPlusApi.loginPlus(phoneNumber, jpushRegId).subscribe(new Subscriber() {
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
            public void onNext(Object o) {
                handleLoginResponse((Base<Login>) o);
            }


            private void handleLoginResponse(Base<Login> body) {
                dismissWaitingDialog();
                // If ResponseUtils rejects the response, the server's message is shown and the
                // user stays here to retry.
                if (!ResponseUtils.isSuccessful(body)) {
                    showToast(body.getMessage());
                } else {
                    UserSession.saveLoginTimeStamp(body.getTimestamp());
                    Login data = body.getData();
                    UserSession.saveToken(data.getAuthorizationId());
                    UserSession.saveUser(data.getUser());

                    onLoginSuccess();
                }
            }
        });
    }

    private void onLoginSuccess() {

        // LoginEvent is posted after HomeActivity starts, so subscribed login screens such as
        // BingPhoneActivity and EnterLoginPasswordActivity also close.
        startActivity(HomeActivity.class);
        EventBus.getDefault().post(new LoginEvent());
        finish();

    }

    private void startCountdown() {
        resendView.setEnabled(false);
        countdown = 60;
        // The first tick comes a second later, so the resend text keeps its previous value for
        // that first second.
        countdownHandler.sendEmptyMessageDelayed(1, 1000L);
    }

    private void showCountdown(int countdown) {
        resendView.setText(String.format(Locale.getDefault(), "%d秒后重发", countdown));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Cancelling the request stops its callbacks from touching the views of a destroyed
        // activity.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
        // Dropping pending ticks stops the countdown from updating the resend view after
        // destruction.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_code_login_btn:
                // The typed code goes to SMS verification first; the server login runs only after
                // verification passes.
                checkSmsCode(codeEdit.getText().toString());
                break;
            default:
                break;
        }
    }

}
