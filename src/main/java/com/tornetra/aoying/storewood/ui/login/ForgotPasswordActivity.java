/*
 * Collects a phone number for the forgotten-password flow and asks the server whether it is
 * registered; a registered number opens EnterCodeActivity with the digits. A TextWatcher groups
 * the field as 3-4-4 digits, copies the 11 digits into phoneNumber and enables the next button
 * only at that count. The button starts the check through an Rx subscription that is held so
 * onDestroy can cancel it. The screen closes when a SettingNewPasswordEvent arrives on the
 * EventBus.
 */
package com.tornetra.aoying.storewood.ui.login;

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
import com.tornetra.aoying.storewood.event.SettingNewPasswordEvent;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.CheckUserExist;
import com.tornetra.aoying.storewood.util.AppPrefs;
import com.tornetra.aoying.storewood.util.LogUtils;
import com.tornetra.aoying.storewood.ui.register.EnterCodeActivity;
import com.tornetra.aoying.storewood.weiget.TitleBar;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @Description: 忘记密码, 输入手机号界面
 */
public class ForgotPasswordActivity extends TransparentStatusBarCompatActivity implements View.OnClickListener {
    /**
     * Held so onDestroy can unsubscribe a pending check, which stops its callbacks from touching
     * this activity's views after destruction.
     */
    private Subscription checkUserSubscription;

    private TitleBar titleBar;
    private EditText phoneEditText;
    private Button nextButton;

    private String formattedPhoneText;
    /**
     * Holds the digits only, with spaces removed. It starts empty, so the length check in
     * submitPhoneNumber fails until a full number has been typed.
     */
    private String phoneNumber = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_phone);
        phoneEditText = findViewById(R.id.activity_enter_phone_edt);
        nextButton = findViewById(R.id.activity_enter_phone_btn);
        titleBar = findViewById(R.id.titlebar);
        titleBar.setNavEnable(true);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavigationClick() {
                finish();
            }
        });
        // The watcher is attached before the button is disabled, so the button starts disabled
        // until 11 digits are entered.
        initPhoneInputWatcher();
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);
        // Pairs with the unregister in onDestroy; without it onSettingNewPasswordEvent is never
        // delivered.
        EventBus.getDefault().register(this);
    }


    /**
     * 点击下一步按钮
     */
    private void submitPhoneNumber() {
        // Disabled first so repeated taps cannot start a second check. Both onError and
        // checkUserResult re-enable it; on the short-number path it stays disabled until the
        // watcher next counts 11 digits.
        nextButton.setEnabled(false);
        if (phoneNumber.length() < 11) {
            showToast(R.string.phone_get_code_pormpt);
        } else {
            checkAccountExists();
        }

    }

    /**
     * 验证手机号是否已经注册
     */
    private void checkAccountExists() {
        // The dialog is dismissed in both onError and checkUserResult, so every outcome of the
        // request clears it.
        showWaitingDialog(null);
        checkUserSubscription = CheckUserApi.checkUserExist(phoneNumber)
                .map(new Func1<Base<CheckUserExist>, CheckUserExist>() {
                    @Override
                    public CheckUserExist call(Base<CheckUserExist> base) {
                        // Unwraps the response envelope so the subscriber only sees the
                        // CheckUserExist payload.
                        return base.getData();
                    }
                }).subscribe(new Subscriber<CheckUserExist>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the dialog is closed and the button re-enabled so the user
                        // can retry.
                        e.printStackTrace();
                        dismissWaitingDialog();
                        showToast(R.string.network_error);
                        nextButton.setEnabled(true);
                    }

                    @Override
                    public void onNext(CheckUserExist checkUserExist) {
                        checkUserResult(checkUserExist);
                    }

                    /**
                     * 处理检验手机号码结果
                     * @param checkUserExist 检验手机号码结果
                     */
                    public void checkUserResult(CheckUserExist checkUserExist) {
                        dismissWaitingDialog();
                        nextButton.setEnabled(true);
                        // Result "0" shows the not-registered toast, "1" moves on to code entry
                        // and "2" shows the phone prompt. Any other value only closes the dialog
                        // and re-enables the button.
                        if (checkUserExist.getResult().equals("0")) {
                            showToast(R.string.account_not_registered);
                        } else if (checkUserExist.getResult().equals("1")) {
                            //存储状态
                            AppPrefs.saveEnterCode(ForgotPasswordActivity.this, "EnterLoginPasswordActivity");
                            // The AppPrefs marker is saved just before EnterCodeActivity starts.
                            // The digits-only number goes in the "phoneNumber" extra, and this
                            // screen stays underneath it.
                            Intent intent = new Intent(ForgotPasswordActivity.this, EnterCodeActivity.class);
                            intent.putExtra("phoneNumber", phoneNumber);
                            startActivity(intent);
                        } else if (checkUserExist.getResult().equals("2")) {
                            showToast(R.string.phone_get_code_pormpt);
                        }
                    }
                });
    }

    /**
     * 输入手机号码框的输入，规则控制
     */
    private void initPhoneInputWatcher() {
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When an insertion (before < count) leaves 3 or 8 characters ending in a digit, a
                // space is appended and the caret is moved to the end, so typing 13812345678
                // yields "138 1234 5678".
                formattedPhoneText = s.toString();
                // setText re-enters this watcher, but the new length is then 4 or 9, so neither
                // branch runs again and the recursion stops after one level.
                if ((formattedPhoneText.length() == 3 || formattedPhoneText.length() == 8) && formattedPhoneText.charAt(formattedPhoneText.length() - 1) != ' ' && before < count) {
                    formattedPhoneText += " ";
                    phoneEditText.setText(formattedPhoneText);
                    phoneEditText.setSelection(formattedPhoneText.length());
                } else if ((formattedPhoneText.length() == 3 || formattedPhoneText.length() == 8) && formattedPhoneText.charAt(formattedPhoneText.length() - 1) != ' ' && before > count) {
                    // On a deletion that leaves 3 or 8 characters ending in a digit, the last
                    // digit is dropped as well: backspacing the space out of "138 " gives "138",
                    // which this branch trims to "13".
                    formattedPhoneText = formattedPhoneText.substring(0, formattedPhoneText.length() - 1);
                    phoneEditText.setText(formattedPhoneText);
                    phoneEditText.setSelection(formattedPhoneText.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 11 digits, with the two spaces typing adds or pasted without them. phoneNumber is
                // updated only here, so shorter text leaves its previous value.
                if (s.toString().replace(" ", "").length() == 11) {
                    nextButton.setBackgroundResource(R.drawable.border_concers);
                    nextButton.setTextColor(getResources().getColor(R.color.click_d73e3e));
                    phoneNumber = s.toString().replace(" ", "");
                    LogUtils.logDebug("ForgotPasswordActivity", "输入的电话号码：" + phoneNumber);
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
        submitPhoneNumber();
    }


    /**
     * Delivered on the main thread, so finish runs there; any SettingNewPasswordEvent posted while
     * this activity is registered closes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettingNewPasswordEvent(SettingNewPasswordEvent settingNewPasswordEvent) {
        finish();
    }


    @Override
    protected void onDestroy() {
        // Cancels a check still in flight and unregisters from the EventBus before the base class
        // teardown runs.
        if (checkUserSubscription != null && !checkUserSubscription.isUnsubscribed()) {
            checkUserSubscription.unsubscribe();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
