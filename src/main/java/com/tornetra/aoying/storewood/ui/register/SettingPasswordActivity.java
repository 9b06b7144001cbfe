/*
 * Sign-up step that reuses SettingNewPasswordActivity's password screen. onCreate lets the parent
 * build the screen, then changes the title and reads the phone number from the intent. The
 * overridden submitNewPassword sends phone and confirmPassword, both inherited fields, to
 * RegisterApi.register. On success it opens PasswordLoginActivity prefilled with the number, posts
 * RegisterEvent and finishes. On failure it shows a toast and keeps the screen open.
 */
package com.tornetra.aoying.storewood.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import rx.Subscriber;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.event.RegisterEvent;
import com.tornetra.aoying.storewood.request.RegisterApi;
import com.tornetra.aoying.storewood.ui.login.PasswordLoginActivity;
import com.tornetra.aoying.storewood.ui.login.SettingNewPasswordActivity;
import com.tornetra.aoying.storewood.util.ResponseUtils;
import com.tornetra.aoying.storewood.weiget.TitleBar;

import org.greenrobot.eventbus.EventBus;

/**
 * 注册最后一步：输入两次密码。The password is entered as on SettingNewPasswordActivity, then
 * RegisterApi registers the number.
 */
public class SettingPasswordActivity extends SettingNewPasswordActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must come first: this class never calls setContentView, so the title bar exists only
        // after the parent has built the screen.
        super.onCreate(savedInstanceState);
        ((TitleBar) findViewById(R.id.titlebar)).setTitle(R.string.register_password_title);
        // EnterCodeActivity puts the verified number under "phone".
        phone = getIntent().getStringExtra("phone");
    }

    @Override
    protected void submitNewPassword() {
        // The request is stored in the inherited subscription field.
        showWaitingDialog(R.string.being_set_password);
        subscription = RegisterApi.register(phone, confirmPassword).subscribe(new Subscriber<Base>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A network failure shows a fixed message, while a server refusal below shows the
                // server's own message.
                e.printStackTrace();
                dismissWaitingDialog();
                showToast(R.string.network_error);
            }

            @Override
            public void onNext(Base base) {
                dismissWaitingDialog();
                // On a refusal the screen stays open, so the user can submit again.
                if (!ResponseUtils.isSuccessful(base)) {
                    showToast(base.getMessage());
                } else {
                    // The new user logs in from the password login screen, prefilled with this
                    // number: that screen prefills only for the "EnterRegisterPhoneActivity" tag.
                    Intent intent = new Intent(SettingPasswordActivity.this, PasswordLoginActivity.class);
                    intent.putExtra("jump_tag", "EnterRegisterPhoneActivity");
                    // Example: 12345678901 becomes "123 4567 8901". phone needs at least seven
                    // characters here, or substring throws.
                    intent.putExtra("register_phone_space", phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7));
                    // The plain number is passed alongside the spaced one.
                    intent.putExtra("register_phone", phone);
                    startActivity(intent);
                    // Closes the sign-up screens.
                    EventBus.getDefault().post(new RegisterEvent());
                    // Runs after startActivity, so the login screen takes this screen's place.
                    finish();
                }
            }
        });
    }
}
