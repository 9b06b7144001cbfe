/*
 * Verifies, by an SMS code sent through the JPush SMS SDK, the phone number passed in the
 * "phoneNumber" extra, then opens the password screen chosen by a flag the previous screen stored
 * in AppPrefs. On first resume, sendSmsCode requests a code, and its success starts a one-second
 * Handler countdown that keeps the resend link disabled until it reaches zero. Entering six
 * characters enables the next button, whose tap runs verifyCode. The screen finishes when a
 * RegisterEvent or SettingNewPasswordEvent is posted on the default EventBus, so later screens in
 * the flow can remove it from the back stack.
 */
package com.tornetra.aoying.storewood.ui.register;

import android.content.Intent;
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

import cn.jpush.sms.SMSSDK;
import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.base.TransparentStatusBarCompatActivity;
import com.tornetra.aoying.storewood.event.RegisterEvent;
import com.tornetra.aoying.storewood.event.SettingNewPasswordEvent;
import com.tornetra.aoying.storewood.util.AppPrefs;
import com.tornetra.aoying.storewood.util.ErrorMessages;
import com.tornetra.aoying.storewood.ui.login.SettingNewPasswordActivity;
import com.tornetra.aoying.storewood.weiget.TitleBar;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EnterCodeActivity extends TransparentStatusBarCompatActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private TextView resendTv;
    private EditText codeEdit;
    private Button nextButton;
    private TextView sendCodeTv;

    private String phoneNumber;

    /**
     * Seconds left before a resend is allowed; startCountdown sets it to 60 and each what=1
     * message lowers it by one.
     */
    private int countdownSeconds;
    /**
     * Built in a field initializer, so the Handler binds to the looper of the thread constructing
     * the activity, the main thread, and the callback can touch resendTv directly.
     */
    private Handler countdownHandler = new Handler(new Handler.Callback() {

        private String hintText;

        @Override
        public boolean handleMessage(Message msg) {
            // Only what=1 is handled; returning false for anything else lets the Handler fall back
            // to its default handling.
            switch (msg.what) {
                case 1:
                    // Each tick schedules the next, so starting from 60 the link shows 59 after
                    // one second and counts down to 1. The 60th tick, about 60 seconds in,
                    // restores the retry text and re-enables the link instead of scheduling again.
                    countdownSeconds--;
                    if (countdownSeconds == 0) {
                        resendTv.setText(R.string.click_retry_send_code_format);
                        resendTv.setEnabled(true);
                    } else {
                        if (hintText == null) {
                            hintText = getString(R.string.re_get_authentication_code);
                        }
                        showResendCountdown(countdownSeconds);

                        countdownHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                    return true;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_code);

        sendCodeTv = findViewById(R.id.activity_enter_code_send_tv);
        titleBar = findViewById(R.id.titlebar);
        codeEdit = findViewById(R.id.activity_enter_code_edt);
        nextButton = findViewById(R.id.activity_enter_code_next_btn);
        resendTv = findViewById(R.id.activity_enter_code_resend_tv);
        // The number both for sending and for verifying comes only from this extra; it is also
        // spliced into the prompt text.
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        sendCodeTv.setText(getString(R.string.code_send_to_phone) + phoneNumber + getString(R.string.up));
        titleBar.setNavEnable(true);
        // Both controls start disabled: the resend link until the countdown ends or a send fails,
        // the next button until six characters are entered.
        resendTv.setEnabled(false);
        nextButton.setEnabled(false);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavigationClick() {
                finish();
            }
        });
        watchCodeInput();

        nextButton.setOnClickListener(this);
        resendTv.setOnClickListener(this);
        // Registered here and unregistered in onDestroy, so the finish events reach only a live
        // screen.
        EventBus.getDefault().register(this);
        SMSSDK.getInstance().initSdk(getApplicationContext());
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        sendSmsCode();
    }

    /**
     * Shared by the first send and the resend link; a waiting dialog covers the request and both
     * callbacks close it.
     */
    private void sendSmsCode() {
        showWaitingDialog(null);
        SMSSDK.getInstance().getSmsCodeAsyn(phoneNumber, "YOUR_SMS_TEMPLATE_ID", new SmscodeListener() {
            @Override
            public void getCodeSuccess(String UUID) {
                // The countdown starts only once the SDK reports the send succeeded, so a failed
                // send never locks the link.
                startCountdown();
                dismissWaitingDialog();
            }

            @Override
            public void getCodeFail(int errCode, String errMsg) {
                // On failure the link is re-enabled at once with the retry text, and ErrorMessages
                // turns the SDK error code into the toast text.
                resendTv.setText(R.string.click_retry_send_code_format);
                resendTv.setEnabled(true);
                showToast(ErrorMessages.getErrorMessage(EnterCodeActivity.this, errCode));
                dismissWaitingDialog();
            }
        });
    }

    private void showResendCountdown(int seconds) {
        resendTv.setText(String.format(Locale.getDefault(), "%d秒后重发", seconds));
    }

    private void startCountdown() {
        resendTv.setEnabled(false);
        countdownSeconds = 60;
        countdownHandler.sendEmptyMessageDelayed(1, 1000);
    }

    private void watchCodeInput() {
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 6) {
                    nextButton.setBackgroundResource(R.drawable.border_concers);
                    nextButton.setTextColor(getResources().getColor(R.color.click_d73e3e));
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setBackgroundResource(R.drawable.border_button_no);
                    nextButton.setTextColor(getResources().getColor(R.color.text_666666));
                    nextButton.setEnabled(false);

                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_enter_code_next_btn:
                verifyCode(codeEdit.getText().toString());
                break;
            case R.id.activity_enter_code_resend_tv:
                sendSmsCode();
                break;
        }

    }


    /**
     * Sends the stored phone number and the typed code to the SDK for checking; only the failure
     * path closes the dialog opened here.
     */
    private void verifyCode(String code) {
        showWaitingDialog(R.string.sure_code);
        SMSSDK.getInstance().checkSmsCodeAsyn(phoneNumber, code, new SmscheckListener() {
            @Override
            public void checkCodeSuccess(String mobile) {
                // The AppPrefs flag picks the next step: "EnterRegisterPhoneActivity" leads to
                // setting a first password, "EnterLoginPasswordActivity" to setting a new one.
                // Each branch clears the flag and finishes this screen, and any other value leaves
                // the screen as it is.
                if (AppPrefs.loadEnterCode(EnterCodeActivity.this).equals("EnterRegisterPhoneActivity")) {
                    Intent intent = new Intent(EnterCodeActivity.this, SettingPasswordActivity.class);
                    intent.putExtra("phone", phoneNumber);
                    startActivity(intent);
                    AppPrefs.clearEnterCode();
                    finish();
                } else if (AppPrefs.loadEnterCode(EnterCodeActivity.this).equals("EnterLoginPasswordActivity")) {
                    Intent intent = new Intent(EnterCodeActivity.this, SettingNewPasswordActivity.class);
                    // On this path the number travels under the extra name
                    // "SettingNewPasswordActivity", not the "phone" key used on the register path.
                    intent.putExtra("SettingNewPasswordActivity", phoneNumber);
                    startActivity(intent);
                    AppPrefs.clearEnterCode();
                    finish();
                }
            }

            @Override
            public void checkCodeFail(int errCode, String errMsg) {
                showToast(ErrorMessages.getErrorMessage(EnterCodeActivity.this, errCode));
                dismissWaitingDialog();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterEvent(RegisterEvent event) {
        finish();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettingNewPasswordEvent(SettingNewPasswordEvent event) {
        finish();
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Dropping pending messages stops a queued countdown tick from updating views after the
        // activity is destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
    }
}
