/*
 * Logs a user in with a phone number and a password, where the number comes from the launching
 * intent and is read in onFirstResume. A password of six or more characters enables the login
 * button. Login sends the number, the password and the JPush registration id through LoginApi and,
 * on success, stores the session in UserSession, opens HomeActivity and posts a LoginEvent. Links
 * lead to the forgotten-password code flow, to CodeLoginActivity for SMS login and to the service
 * agreement, each through clicks throttled to one per 500 ms. The screen finishes when a
 * LoginEvent or a SettingNewPasswordEvent arrives on the default EventBus.
 */
package com.tornetra.aoying.storewood.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.TextView;

import rx.functions.Action1;
import rx.Subscriber;
import rx.Subscription;

import com.jakewharton.rxbinding.view.RxView;
import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.base.TransparentStatusBarCompatActivity;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.Login;
import com.tornetra.aoying.storewood.event.LoginEvent;
import com.tornetra.aoying.storewood.event.SettingNewPasswordEvent;
import com.tornetra.aoying.storewood.manager.JPushManager;
import com.tornetra.aoying.storewood.manager.UserSession;
import com.tornetra.aoying.storewood.request.LoginApi;
import com.tornetra.aoying.storewood.ui.home.HomeActivity;
import com.tornetra.aoying.storewood.ui.register.EnterCodeActivity;
import com.tornetra.aoying.storewood.ui.register.ServerceAgreenmentActivity;
import com.tornetra.aoying.storewood.util.AppPrefs;
import com.tornetra.aoying.storewood.util.Md5Utils;
import com.tornetra.aoying.storewood.util.ResponseUtils;
import com.tornetra.aoying.storewood.weiget.PasswordEditView;
import com.tornetra.aoying.storewood.weiget.TitleBar;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EnterLoginPasswordActivity extends TransparentStatusBarCompatActivity {


    private PasswordEditView passwordEdit;
    private TextView forgotPasswordView;
    private TextView passwordLoginView;
    private TextView agreementView;
    private Button loginButton;
    private Subscription subscription;
    /**
     * Starts empty, so the link handlers, which skip empty numbers, do nothing until onFirstResume
     * fills it. A missing extra yields null, which TextUtils.isEmpty also treats as empty.
     */
    private String phoneNumber = "";
    private TitleBar titleBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_login_password);
        // Registered right away, so a LoginEvent or SettingNewPasswordEvent posted by screens
        // opened from here closes this one.
        EventBus.getDefault().register(this);
        passwordEdit = findViewById(R.id.activity_enter_login_password_edt);
        forgotPasswordView = findViewById(R.id.activity_enter__login_password_forgot_password_tv);
        loginButton = findViewById(R.id.activity_enter__login_password_btn);

        loginButton.setEnabled(false);

        passwordLoginView = findViewById(R.id.activity_enter__login_password_password_login_tv);
        agreementView = findViewById(R.id.activity_enter_password_user_agreement_tv);

        SpannableString ss = new SpannableString(getString(R.string.user_agreement));
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#d73e3e"));
        // Colours the agreement text red from index 14 to its end; setSpan throws if the string is
        // shorter than 14 characters.
        ss.setSpan(foregroundColorSpan, 14 ,ss.length()  , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementView.setText(ss);
        titleBar = findViewById(R.id.titlebar);
        titleBar.setNavEnable(true);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener(){

            @Override
            public void onNavigationClick() {
                finish();
            }
        });
        // throttleFirst passes only the first click in each 500 ms window, so a quick double tap
        // starts one login, not two.
        RxView.clicks(loginButton).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new Action1() {
            @Override
            public void call(Object aVoid) {
                loginWithPassword();
            }
        });
        RxView.clicks(forgotPasswordView).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new Action1() {
            @Override
            public void call(Object aVoid) {
                if (!TextUtils.isEmpty(phoneNumber)) {
                    // Records this screen's name in AppPrefs before opening EnterCodeActivity with
                    // the phone number.
                    AppPrefs.saveEnterCode(EnterLoginPasswordActivity.this, "EnterLoginPasswordActivity");
                    Intent intent = new Intent(EnterLoginPasswordActivity.this, EnterCodeActivity.class);
                    intent.putExtra("phoneNumber", phoneNumber);
                    startActivity(intent);
                }

            }
        });
        RxView.clicks(passwordLoginView).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new Action1() {
            @Override
            public void call(Object aVoid) {
                if (!TextUtils.isEmpty(phoneNumber)) {
                    Intent intent = new Intent(EnterLoginPasswordActivity.this, CodeLoginActivity.class);
                    // This extra key must match the one CodeLoginActivity reads in onCreate, or
                    // that screen gets a null number.
                    intent.putExtra("codeLoginPhoneNumber", phoneNumber);
                    startActivity(intent);
                }

            }
        });
        RxView.clicks(agreementView).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new Action1() {
            @Override
            public void call(Object aVoid) {
                Intent intent = new Intent(EnterLoginPasswordActivity.this, ServerceAgreenmentActivity.class);
                startActivity(intent);
            }
        });

        this.watchPasswordInput();
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        // The number is read here rather than in onCreate, so it stays empty until the first
        // resume.
        phoneNumber = this.getIntent().getStringExtra("EnterLoginPasswordActivity_phone_number");

    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    private void loginWithPassword() {
        showWaitingDialog(R.string.being_logged_in);
        String jpushRegId = JPushManager.getRegistrationId(this);
        String password = passwordEdit.getText().toString();
        String s = Md5Utils.md5(password);
        // The raw Subscriber receives the result as Object, so onNext casts it to Base<Login>;
        // onError dismisses the dialog and shows a generic network message.
        subscription = LoginApi.login(phoneNumber, password, jpushRegId).subscribe(new Subscriber() {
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
                // A rejected response shows the server's message and keeps the user on this
                // screen.
                if (!ResponseUtils.isSuccessful(body)) {
                    showToast(body.getMessage());
                } else {

                    // The timestamp, token and user are saved before onLoginSuccess starts
                    // HomeActivity.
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
        startActivity(HomeActivity.class);
        // The posted LoginEvent also reaches this activity's own onLoginEvent and any other
        // registered login screen, so they all finish.
        EventBus.getDefault().post(new LoginEvent());
        finish();

    }

    private void watchPasswordInput() {
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                // Six or more characters enable login, unlike the exact-six rule on the code
                // screen; five or fewer disable it and restore the inactive style.
                if (s.length() >= 6) {
                    loginButton.setEnabled(true);
                    loginButton.setBackgroundResource(R.drawable.border_concers);
                    loginButton.setTextColor(getResources().getColor(R.color.click_d73e3e));
                } else {
                    loginButton.setBackgroundResource(R.drawable.border_button_no);
                    loginButton.setTextColor(getResources().getColor(R.color.text_666666));
                    loginButton.setEnabled(false);
                }
            }
        });

    }

    /**
     * Closes this screen whenever any SettingNewPasswordEvent is posted on the default bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettingNewPasswordEvent(SettingNewPasswordEvent event) {
        finish();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent ignored) {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Cancelling a pending login keeps its callbacks from showing dialogs or toasts on a
        // destroyed activity.
        if (subscription!=null&&!subscription.isUnsubscribed()){
            subscription.unsubscribe();}
    }

}
