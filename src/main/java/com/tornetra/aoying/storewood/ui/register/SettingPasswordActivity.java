package com.tornetra.aoying.storewood.ui.register;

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
import com.tornetra.aoying.storewood.base.TransparentStatusBarCompatActivity;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.event.RegisterEvent;
import com.tornetra.aoying.storewood.request.RegisterApi;
import com.tornetra.aoying.storewood.ui.login.PasswordLoginActivity;
import com.tornetra.aoying.storewood.util.ResponseUtils;
import com.tornetra.aoying.storewood.weiget.PasswordEditView;
import com.tornetra.aoying.storewood.weiget.TitleBar;

import org.greenrobot.eventbus.EventBus;

/**
 * 注册最后一步：输入两次密码
 */
public class SettingPasswordActivity extends TransparentStatusBarCompatActivity implements View.OnClickListener {

    private PasswordEditView passwordEdt;
    private PasswordEditView confirmPasswordEdt;
    private Button sureButton;
    private TitleBar titleBar;

    private String password = "";
    private String confirmPassword = "";
    private String phone;
    private Subscription subscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_password);
        passwordEdt = (PasswordEditView) findViewById(R.id.activity_setting_password_edt);
        confirmPasswordEdt = (PasswordEditView) findViewById(R.id.activity_setting_password_sure_edt);
        sureButton = (Button) findViewById(R.id.activity_setting_password_sure_btn);
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        confirmPasswordEdt.setFocusable(false);
        confirmPasswordEdt.setFocusableInTouchMode(false);
        // EnterCodeActivity puts the verified number under "phone".
        phone = getIntent().getStringExtra("phone");
        titleBar.setNavEnable(true);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavigationClick() {
                finish();
            }
        });
        setupTextWatchers();
        sureButton.setEnabled(false);
        sureButton.setOnClickListener(this);
    }

    private void setupTextWatchers() {
        passwordEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                password = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The second field takes input only once the first holds at least 6 characters.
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
                if (s.length() >= 6) {
                    sureButton.setBackgroundResource(R.drawable.border_concers);
                    sureButton.setTextColor(getResources().getColor(R.color.click_d73e3e));
                    sureButton.setEnabled(true);
                } else {
                    sureButton.setBackgroundResource(R.drawable.border_button_no);
                    sureButton.setTextColor(getResources().getColor(R.color.text_666666));
                    sureButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        //判断两次输入的密码是否一样，并且不为空
        if (!password.equals(confirmPassword) || TextUtils.isEmpty(confirmPassword) || TextUtils.isEmpty(password)) {
            showToast(R.string.password_is_inconsistent);
        } else {
            register();
        }
    }

    private void register() {
        showWaitingDialog(R.string.being_set_password);
        subscription = RegisterApi.register(phone, confirmPassword).subscribe(new Subscriber<Base>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                dismissWaitingDialog();
            }

            @Override
            public void onNext(Base base) {
                dismissWaitingDialog();
                if (!ResponseUtils.isSuccessful(base)) {
                    showToast(base.getMessage());
                } else {
                    // The new user logs in from the password login screen, prefilled with this
                    // number: that screen prefills only for the "EnterRegisterPhoneActivity" tag.
                    Intent intent = new Intent(SettingPasswordActivity.this, PasswordLoginActivity.class);
                    intent.putExtra("jump_tag", "EnterRegisterPhoneActivity");
                    intent.putExtra("register_phone_space", phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7));
                    intent.putExtra("register_phone", phone);
                    startActivity(intent);
                    // Closes the sign-up screens.
                    EventBus.getDefault().post(new RegisterEvent());
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
}
