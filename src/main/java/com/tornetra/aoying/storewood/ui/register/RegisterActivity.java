/*
 * Landing screen of the sign-up flow with two routes: the register button opens
 * EnterRegisterPhoneActivity, and the login text opens PasswordLoginActivity with "jump_tag" set
 * to "RegisterActivity". Unlike the other screens, it extends AppCompatActivity directly. It stays
 * on the back stack and finishes when a RegisterEvent or LoginEvent is posted on the default
 * EventBus, registering in onCreate and unregistering in onDestroy.
 */
package com.tornetra.aoying.storewood.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.event.LoginEvent;
import com.tornetra.aoying.storewood.event.RegisterEvent;
import com.tornetra.aoying.storewood.ui.login.PasswordLoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView loginTv;
    private Button registerButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        loginTv = findViewById(R.id.activity_register_login_tv);
        registerButton = findViewById(R.id.activity_register_btn);
        registerButton.setOnClickListener(this);
        loginTv.setOnClickListener(this);

        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        // Neither branch finishes this screen, so backing out of either target returns here until
        // an event closes it.
        switch (v.getId()) {
            case R.id.activity_register_btn:
                startActivity(new Intent(RegisterActivity.this, EnterRegisterPhoneActivity.class));

                break;
            case R.id.activity_register_login_tv:
                Intent intent = new Intent(RegisterActivity.this, PasswordLoginActivity.class);
                intent.putExtra("jump_tag", "RegisterActivity");
                startActivity(intent);

                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterEvent(RegisterEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps the bus from calling finish on a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
