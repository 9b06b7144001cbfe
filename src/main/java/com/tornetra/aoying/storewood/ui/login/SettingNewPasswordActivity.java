/*
 * Lets the user type a new password twice and submit it for the phone number passed in the
 * launching intent. Two text watchers copy the fields into newPassword and confirmPassword and
 * gate the UI. The confirm field becomes focusable only once the first field has six or more
 * characters, and the button is enabled once the confirm field has six or more. A click checks
 * that both strings match and then calls the reset API. On success the user is logged out, the
 * registration screen opens and this one closes.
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

import rx.Subscriber;
import rx.Subscription;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.request.ResetPasswordApi;
import com.tornetra.aoying.storewood.base.TransparentStatusBarCompatActivity;
import com.tornetra.aoying.storewood.event.SettingNewPasswordEvent;
import com.tornetra.aoying.storewood.manager.JPushManager;
import com.tornetra.aoying.storewood.manager.UserSession;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.ui.register.RegisterActivity;
import com.tornetra.aoying.storewood.util.ResponseUtils;
import com.tornetra.aoying.storewood.weiget.PasswordEditView;
import com.tornetra.aoying.storewood.weiget.TitleBar;

/**
 * 输入两次新密码界面
 */

public class SettingNewPasswordActivity extends TransparentStatusBarCompatActivity implements View.OnClickListener {

    private PasswordEditView newPasswordEdt;
    private PasswordEditView confirmPasswordEdt;
    private Button loginButton;
    private TitleBar titleBar;
    private boolean passwordValid = false;

    /**
     * Copies of the two fields' text, kept current by the text watchers; they start empty so
     * onClick can compare them even before any typing.
     */
    private String newPassword = "";
    protected String confirmPassword = "";
    /**
     * Phone number from the intent extra keyed by this class name; it is sent with the new
     * password, and getStringExtra gives null if the caller did not set it.
     */
    protected String phone;
    /**
     * Held so onDestroy can cancel a reset request that is still running.
     */
    protected Subscription subscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_new_password);
        newPasswordEdt = findViewById(R.id.activity_setting_new_password_edt);
        confirmPasswordEdt = findViewById(R.id.activity_setting_new_password_sure_edt);
        loginButton = findViewById(R.id.activity_setting_new_password_sure_and_login_btn);
        titleBar = findViewById(R.id.titlebar);
        // The confirm field starts locked; the first field's watcher unlocks it at six characters.
        confirmPasswordEdt.setFocusable(false);
        confirmPasswordEdt.setFocusableInTouchMode(false);
        phone = getIntent().getStringExtra("SettingNewPasswordActivity");
        titleBar.setNavEnable(true);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavigationClick() {
                finish();
            }
        });
        setupTextWatchers();
        // Stays disabled until the confirm field's watcher sees at least six characters.
        loginButton.setEnabled(false);
        loginButton.setOnClickListener(this);
    }

    private void setupTextWatchers() {
        newPasswordEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Captured on every change, including deletions, so the field copied here matches
                // what is on screen.
                newPassword = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Six characters unlock the confirm field and dropping below six locks it again,
                // but text already typed there stays and the button state is left to the other
                // watcher.
                if (s.length() >= 6) {
                    confirmPasswordEdt.setFocusable(true);
                    confirmPasswordEdt.setFocusableInTouchMode(true);
                } else {
                    confirmPasswordEdt.setFocusable(false);
                    confirmPasswordEdt.setFocusableInTouchMode(false);
                }
            }
        });

        confirmPasswordEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confirmPassword = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only length is checked here, so the button can be enabled while the two fields
                // differ and onClick does the match check; e.g. new "abcdef" and confirm "abcdeg"
                // enable the button, but the click shows the mismatch toast.
                if (s.length() >= 6) {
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
    public void onClick(View v) {
        //判断两次输入的密码是否一样，并且不为空
        if (!newPassword.equals(confirmPassword) || TextUtils.isEmpty(confirmPassword) || TextUtils.isEmpty(newPassword)) {
            // A mismatch or an empty value stops here with a toast and nothing is sent.
            showToast(getResources().getString(R.string.password_is_inconsistent));
        } else {
            submitNewPassword();
        }
    }

    protected void submitNewPassword() {
        showWaitingDialog(R.string.being_set_password);
        // confirmPassword is sent, and by this point it equals newPassword; the waiting dialog
        // shown above is dismissed in handleResult or onError.
        subscription = ResetPasswordApi.resetLoginPassword(phone, confirmPassword).subscribe(new Subscriber() {
            @Override
            public void onNext(Object response) {
                handleResult((Base) response);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                dismissWaitingDialog();
                showToast(R.string.network_error);
            }

            public void handleResult(Base base) {
                dismissWaitingDialog();
                // A failed response shows the server's message and leaves the user on this screen
                // to try again.
                if (!ResponseUtils.isSuccessful(base)) {
                    showToast(base.getMessage());
                } else {
                    // Push runs only once a logged-in user has started the app or reached home.
                    if (JPushManager.isInited()) {
                        JPushManager.stopPush();
                    }
                    //退出当前所有账号
                    UserSession.logout();
                    // The session has just been cleared, so the user goes to the registration
                    // screen, and SettingNewPasswordEvent is posted on the default EventBus for
                    // any subscribers before this screen finishes.
                    Intent intent = new Intent(SettingNewPasswordActivity.this, RegisterActivity.class);
                    startActivity(intent);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new SettingNewPasswordEvent());
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending reset so its callbacks cannot dismiss dialogs or start screens after
        // the activity is gone.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
}
