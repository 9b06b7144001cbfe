/*
 * Collects an 11-character phone number, spacing it as 3-4-4 while the user types, and asks the
 * server through CheckUserApi whether it is already registered. The text watcher keeps phoneValid
 * and phoneNumber in step with the field, and a tap on next checks phoneValid before any request
 * is made. An unregistered number stores the "EnterRegisterPhoneActivity" flag in AppPrefs for
 * EnterCodeActivity and opens that screen; a registered one goes to PasswordLoginActivity. The
 * screen finishes on a RegisterEvent or LoginEvent from the default EventBus, and onDestroy
 * cancels any request still running.
 */
package com.tornetra.aoying.storewood.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import rx.functions.Func1;
import rx.Subscriber;
import rx.Subscription;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.request.CheckUserApi;
import com.tornetra.aoying.storewood.base.TransparentStatusBarCompatActivity;
import com.tornetra.aoying.storewood.event.LoginEvent;
import com.tornetra.aoying.storewood.event.RegisterEvent;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.CheckUserExist;
import com.tornetra.aoying.storewood.util.AppPrefs;
import com.tornetra.aoying.storewood.util.LogUtils;
import com.tornetra.aoying.storewood.ui.login.PasswordLoginActivity;
import com.tornetra.aoying.storewood.weiget.TitleBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EnterPhoneActivity extends TransparentStatusBarCompatActivity implements View.OnClickListener {
    private EditText phoneEdit;
    private Button nextButton;
    private TitleBar titleBar;
    /**
     * Last field text seen by onTextChanged, spaces included; it is handed to the login screen
     * next to the bare digits.
     */
    private String formattedPhone;
    //电话号码是否符合规范
    private boolean phoneValid = false;
    /**
     * Updated only when the field holds 11 digits, typed (with the two spaces) or pasted, so it
     * holds 11 digits or stays empty.
     */
    private String phoneNumber = "";
    /**
     * Kept so onDestroy can unsubscribe a check still in flight.
     */
    private Subscription requestSubscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_phone);
        phoneEdit = findViewById(R.id.activity_enter_phone_edt);
        nextButton = findViewById(R.id.activity_enter_phone_btn);
        titleBar = findViewById(R.id.titlebar);
        titleBar.setNavEnable(true);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavigationClick() {
                finish();
            }
        });
        watchPhoneInput();
        nextButton.setOnClickListener(this);

        EventBus.getDefault().register(this);
    }

    /**
     * 检测输入的电话号码
     */
    private void watchPhoneInput() {
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing a third or eighth character appends a space: "138" becomes "138 ", and
                // "138 1234" becomes "138 1234 ". setText runs this watcher again, but the text
                // then has length 4 or 9 and ends in a space, so neither branch fires and the
                // nesting stops.
                formattedPhone = s.toString();
                if ((formattedPhone.length() == 3 || formattedPhone.length() == 8) && formattedPhone.charAt(formattedPhone.length() - 1) != ' ' && before < count) {
                    formattedPhone = formattedPhone + " ";
                    phoneEdit.setText(formattedPhone);
                    phoneEdit.setSelection(formattedPhone.length());
                } else if ((formattedPhone.length() == 3 || formattedPhone.length() == 8) && formattedPhone.charAt(formattedPhone.length() - 1) != ' ' && before > count) {
                    formattedPhone = formattedPhone.substring(0, formattedPhone.length() - 1);
                    phoneEdit.setText(formattedPhone);
                    phoneEdit.setSelection(formattedPhone.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 11 digits, with the two spaces typing adds or pasted without them.
                if (s.toString().replace(" ", "").length() == 11) {
                    nextButton.setBackgroundResource(R.drawable.border_concers);
                    nextButton.setTextColor(getResources().getColor(R.color.click_d73e3e));
                    phoneNumber = s.toString().replace(" ", "");
                    LogUtils.logDebug("EnterPhoneActivity", "输入的电话号码：" + phoneNumber);
                    phoneValid = true;
                } else {
                    // The button stays clickable in its grey style; phoneValid, not the enabled
                    // state, turns a tap into a toast.
                    nextButton.setBackgroundResource(R.drawable.border_button_no);
                    nextButton.setTextColor(getResources().getColor(R.color.text_666666));
                    phoneValid = false;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only nextButton registers this listener, so every click reaching it is a next tap.
        onNextClicked();
    }

    /**
     * 下一步按钮点击事件
     */
    private void onNextClicked() {
        // Rejects taps while the field holds no full number, so a number shortened after it was
        // complete is not sent.
        if (!phoneValid) {
            showToast(R.string.phone_get_code_pormpt);
        } else {
            checkUserExist();
        }
    }

    /**
     * The server answers "0" for not registered, "1" for already registered and "2" for an invalid
     * number. A network error closes the waiting dialog and shows a toast.
     */
    private void checkUserExist() {
        showWaitingDialog(null);
        // The map step unwraps the Base envelope so the subscriber receives only the
        // CheckUserExist payload; the raw Subscriber type is why onNext casts it back.
        requestSubscription = CheckUserApi.checkUserExist(phoneNumber)
                .map(new Func1<Base<CheckUserExist>, CheckUserExist>() {
                    @Override
                    public CheckUserExist call(Base<CheckUserExist> base) {
                        return base.getData();
                    }
                })
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors raised by the request or by the map step both arrive here.
                        e.printStackTrace();
                        dismissWaitingDialog();
                        showToast(R.string.network_error);
                    }

                    @Override
                    public void onNext(Object base) {
                        handleCheckResult((CheckUserExist) base);
                    }

                    public void handleCheckResult(CheckUserExist result) {
                        // The dialog closes first for every result; a value other than "0", "1" or
                        // "2" does nothing else.
                        dismissWaitingDialog();
                        if (result.getResult().equals("0")) {//未被注册，跳转到验证码页面
                            // EnterCodeActivity reads this flag after verification to continue to
                            // SettingPasswordActivity. This screen stays behind the code screen
                            // until a finish event closes it.
                            AppPrefs.saveEnterCode(EnterPhoneActivity.this, "EnterRegisterPhoneActivity");
                            Intent intent = new Intent(EnterPhoneActivity.this, EnterCodeActivity.class);
                            intent.putExtra("phoneNumber", phoneNumber);
                            startActivity(intent);
                        } else if (result.getResult().equals("1")) {//已经被注册
                            //进入登录界面
                            showToast(R.string.account_registered);
                            // Unlike the unregistered case, this path also finishes the current
                            // screen, inside jumpToPasswordLogin.
                            jumpToPasswordLogin();

                        }
                        if (result.getResult().equals("2")) {//电话号码有误
                            showToast(R.string.phone_get_code_pormpt);
                        }
                    }
                });
    }

    /**
     * 跳入手机号+密码登录界面
     */
    private void jumpToPasswordLogin() {
        // The login screen gets both the spaced text and the bare digits, and "jump_tag" carries
        // this screen's name.
        Intent intent=new Intent(EnterPhoneActivity.this, PasswordLoginActivity.class);
        intent.putExtra("jump_tag", "EnterPhoneActivity");
        intent.putExtra("register_phone_space", formattedPhone);
        intent.putExtra("register_phone", phoneNumber);
        startActivity(intent);
        finish();
    }

    /**
     * Other screens can close this one by posting a RegisterEvent or LoginEvent on the default
     * bus.
     */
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
        EventBus.getDefault().unregister(this);
        // Unsubscribing stops a late response from closing the dialog or starting activities after
        // destruction.
        if (requestSubscription != null && !requestSubscription.isUnsubscribed()) {
            requestSubscription.unsubscribe();
        }
        super.onDestroy();
    }


}
