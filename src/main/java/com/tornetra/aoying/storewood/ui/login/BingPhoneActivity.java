/*
 * Collects a phone number to bind to a login described by a login type, a token and an open id,
 * all read from the launching intent, and passes them to ValidateRelationPhoneLauncher. The screen
 * closes itself if the login type or either credential is missing, when the title bar's navigation
 * is clicked, or when a LoginEvent arrives on the default EventBus.
 */
package com.tornetra.aoying.storewood.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.base.TransparentStatusBarCompatActivity;
import com.tornetra.aoying.storewood.event.LoginEvent;
import com.tornetra.aoying.storewood.weiget.TitleBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BingPhoneActivity extends TransparentStatusBarCompatActivity implements View.OnClickListener {
    /**
     * Read once in onCreate; both are non-empty whenever the layout is shown, because onCreate
     * finishes early otherwise.
     */
    private String token, openId;
    private int loginType;
    private TitleBar titleBar;
    private EditText phoneEdit;
    private Button nextButton;
    /**
     * Holds the last input that passed the length check; it is set just before submitBindPhone
     * reads it.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // -1 is the fallback for a missing extra, so an intent without login_type closes the
        // screen before any view is created.
        loginType = intent.getIntExtra("login_type", -1);
        if (loginType == -1) {
            finish();
            return;
        }
        token = intent.getStringExtra("token");
        openId = intent.getStringExtra("opne_id");
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(openId)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_bing_phone);

        initViews();
        titleBar.setNavEnable(true);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {

            @Override
            public void onNavigationClick() {
                super.onNavigationClick();
                finish();
            }
        });
        // Registering lets onLoginEvent close this screen when another screen posts a LoginEvent.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        titleBar = findViewById(R.id.titlebar);
        phoneEdit = findViewById(R.id.phone_edt);
        nextButton = findViewById(R.id.phone_next_btn);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.phone_next_btn:
                checkPhoneAndBind();
                break;
        }
    }

    private void checkPhoneAndBind() {
        final String phoneNumber = phoneEdit.getText().toString();
        // Only the length is checked. An input of 11 or more characters passes; anything shorter
        // shows a prompt and stops here.
        if (phoneNumber.length() < 11) {
            showToast(R.string.phone_get_code_pormpt);
            return;
        }
        this.phoneNumber = phoneNumber;
        submitBindPhone();
    }

    private void submitBindPhone() {
        // A new launcher is built for each attempt from this activity and the login type, then
        // given the phone number, token and open id before launch.
        ValidateRelationPhoneLauncher launcher = new ValidateRelationPhoneLauncher(this, loginType);
        launcher.withCredentials(phoneNumber, token, openId).launch();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent ignored) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the bus from delivering events to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
