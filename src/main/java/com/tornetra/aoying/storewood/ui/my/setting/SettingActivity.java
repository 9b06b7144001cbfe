/*
 * Settings screen with two actions: changing the login password and logging out. A tap on the
 * password row opens the new-password screen and passes the session user's phone number. A tap on
 * the logout row sends that phone number to the logout API. When the reply's result is "1", the
 * screen posts a logout event, stops push, logs out the session and opens the password login
 * screen. The activity is registered on the default EventBus from onCreate until onDestroy so that
 * a SettingNewPasswordEvent closes it, and onDestroy also cancels a pending logout request.
 */
package com.tornetra.aoying.storewood.ui.my.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.request.LogoutApi;
import com.tornetra.aoying.storewood.base.TransparentStatusBarCompatActivity;
import com.tornetra.aoying.storewood.event.LogoutEvent;
import com.tornetra.aoying.storewood.event.SettingNewPasswordEvent;
import com.tornetra.aoying.storewood.manager.JPushManager;
import com.tornetra.aoying.storewood.manager.UserSession;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.Logout;
import com.tornetra.aoying.storewood.entity.User;
import com.tornetra.aoying.storewood.ui.login.PasswordLoginActivity;
import com.tornetra.aoying.storewood.ui.login.SettingNewPasswordActivity;
import com.tornetra.aoying.storewood.weiget.RelativeButton;
import com.tornetra.aoying.storewood.weiget.TitleBar;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 个人中心-设置
 */
public class SettingActivity extends TransparentStatusBarCompatActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private RelativeButton modifyPasswordButton;
    private RelativeButton logoutButton;
    /**
     * Kept so that onDestroy can cancel the logout request if the screen goes away before the
     * reply arrives.
     */
    private Subscription logoutSubscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        titleBar = findViewById(R.id.titlebar);
        modifyPasswordButton = findViewById(R.id.activity_setting_modify_login_password_rbtn);
        logoutButton = findViewById(R.id.activity_loginOut);

        titleBar.setNavEnable(true);

        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavigationClick() {
                finish();

            }
        });
        modifyPasswordButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        // Paired with the unregister in onDestroy; without it onSettingNewPasswordEvent is never
        // delivered.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_setting_modify_login_password_rbtn:
                User user = UserSession.getUser();
                Intent intent = new Intent(this, SettingNewPasswordActivity.class);
                // The extra is keyed by the target activity's simple name and carries the phone of
                // the user currently in the session.
                intent.putExtra("SettingNewPasswordActivity", user.getPhone());
                startActivity(intent);
                break;
            case R.id.activity_loginOut:
                logout();
                break;
            default:
                break;
        }

    }

    private void logout() {
        String phone = UserSession.getUser().getPhone();
        // A null or empty phone stops here, so no request is sent and nothing visible happens.
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        logoutSubscription = LogoutApi.logout(phone)
                .map(new Func1<Base<Logout>, Logout>() {
                    @Override
                    public Logout call(Base<Logout> logoutBase) {
                        return logoutBase.getData();
                    }
                })
                .subscribe(new Subscriber<Logout>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request prints the error, dismisses any waiting dialog and
                        // shows the generic network-error toast. The user stays logged in.
                        e.printStackTrace();
                        dismissWaitingDialog();
                        showToast(R.string.network_error);
                    }

                    @Override
                    public void onNext(Logout logout) {
                        onResult(logout);
                    }

                    public void onResult(Logout logout) {
                        dismissWaitingDialog();
                        // Only the exact result string "1" counts as success. Any other value
                        // leaves the session and the screen as they were.
                        if (logout.getResult().equals("1")) {
                            // The steps run in this order: the LogoutEvent is posted, push is
                            // stopped, the session is logged out, and then the login screen is
                            // started with jump_tag set to this activity's name.
                            EventBus.getDefault().post(new LogoutEvent());
                            JPushManager.stopPush();
                            UserSession.logout();
                            Intent intent = new Intent(SettingActivity.this, PasswordLoginActivity.class);
                            intent.putExtra("jump_tag", "SettingActivity");
                            startActivity(intent);
                        }
                    }

                });
    }


    /**
     * Closes settings whenever a SettingNewPasswordEvent is posted. ThreadMode.MAIN makes finish
     * run on the UI thread whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettingNewPasswordEvent(SettingNewPasswordEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only a request that exists and is still active; when logout was never tapped the
        // field is null.
        if (logoutSubscription != null && !logoutSubscription.isUnsubscribed()) {
            logoutSubscription.unsubscribe();
        }
        EventBus.getDefault().unregister(this);
    }
}
