/*
 * Registration entry for a phone number. It spaces the input as 3-4-4 while typing, enables the
 * next button only for 11 non-space characters, and asks the server through CheckUserApi whether
 * the number exists. An unregistered number stores the "EnterRegisterPhoneActivity" flag in
 * AppPrefs and opens EnterCodeActivity, which reads that flag after verifying the SMS code. A
 * registered number opens PasswordLoginActivity with both the spaced and bare forms. The screen
 * reuses the login-phone layout and finishes on a LoginEvent, RegisterEvent or
 * SettingNewPasswordEvent from the default EventBus.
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
import com.tornetra.aoying.storewood.event.SettingNewPasswordEvent;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.CheckUserExist;
import com.tornetra.aoying.storewood.util.AppPrefs;
import com.tornetra.aoying.storewood.ui.login.PasswordLoginActivity;
import com.tornetra.aoying.storewood.weiget.TitleBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EnterRegisterPhoneActivity extends TransparentStatusBarCompatActivity implements View.OnClickListener {
    private EditText phoneEdit;
    private Button nextButton;
    private TitleBar titleBar;
    /**
     * Bare 11 digits, set only when the field holds a full number.
     */
    private String phoneNumber = "";
    /**
     * Last text seen by onTextChanged, spaces included, passed to PasswordLoginActivity as
     * "register_phone_space".
     */
    private String formattedPhone;
    /**
     * Held so onDestroy can cancel a check still running.
     */
    private Subscription requestSubscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view ids belong to the shared activity_login_phone layout, not a register-specific
        // one.
        setContentView(R.layout.activity_login_phone);
        phoneEdit = findViewById(R.id.activity_login_phone_enter_num_edt);
        nextButton = findViewById(R.id.activity_login_phone_next_btn);
        titleBar = findViewById(R.id.titlebar);
        titleBar.setNavEnable(true);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavigationClick() {
                finish();
            }
        });
        // Starts disabled; only the text watcher enables it, when the field holds 11 digits.
        nextButton.setEnabled(false);
        watchPhoneInput();
        nextButton.setOnClickListener(this);

        EventBus.getDefault().register(this);
    }

    /**
     * 下一步按钮事件点击
     */
    private void onNextClicked() {
        // Disabled at once so repeated taps cannot start several checks. The request callbacks do
        // not re-enable it; it comes back only when the watcher next sees 11 characters.
        nextButton.setEnabled(false);
        // phoneNumber is either "" or an 11-character string, so this rejects only a tap made
        // before any full number was entered.
        if (phoneNumber.length() < 11) {
            showToast(R.string.phone_get_code_pormpt);
        } else {
            checkUserExist();
        }
    }

    private void checkUserExist() {
        showWaitingDialog(null);
        // The map step unwraps the Base envelope; the raw Subscriber type is why onNext casts the
        // payload back to CheckUserExist.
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
                        // Errors from the request or from the map step both land here, and the
                        // dialog is closed before the toast.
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
                        // "2" does nothing else and leaves the next button disabled.
                        dismissWaitingDialog();
                        if (result.getResult().equals("0")) {//获取验证码，否则跳转到密码登录界面
                            // This flag makes EnterCodeActivity continue to
                            // SettingPasswordActivity after verification; this screen stays on the
                            // back stack until a finish event closes it.
                            AppPrefs.saveEnterCode(EnterRegisterPhoneActivity.this, "EnterRegisterPhoneActivity");
                            Intent intent = new Intent(EnterRegisterPhoneActivity.this, EnterCodeActivity.class);
                            intent.putExtra("phoneNumber", phoneNumber);
                            startActivity(intent);
                        } else if (result.getResult().equals("1")) {
                            //跳转到手机号+密码登录
                            Intent intent = new Intent(EnterRegisterPhoneActivity.this, PasswordLoginActivity.class);
                            // Unlike the same branch in EnterPhoneActivity, this screen is not
                            // finished here, so leaving the login screen returns to it.
                            intent.putExtra("jump_tag", "EnterRegisterPhoneActivity");
                            intent.putExtra("register_phone_space", formattedPhone);
                            intent.putExtra("register_phone", phoneNumber);
                            startActivity(intent);
                        } else if (result.getResult().equals("2")) {
                            showToast(R.string.phone_get_code_pormpt);
                        }
                    }
                });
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
                formattedPhone = s.toString();
                // Typing a third or eighth character appends a space ("138" to "138 ", "138 1234"
                // to "138 1234 "). The nested watcher call then sees length 4 or 9 ending in a
                // space and changes nothing.
                if ((formattedPhone.length() == 3 || formattedPhone.length() == 8) && formattedPhone.charAt(formattedPhone.length() - 1) != ' ' && before < count) {
                    formattedPhone = formattedPhone + " ";
                    phoneEdit.setText(formattedPhone);
                    phoneEdit.setSelection(formattedPhone.length());
                } else if ((formattedPhone.length() == 3 || formattedPhone.length() == 8) && formattedPhone.charAt(formattedPhone.length() - 1) != ' ' && before > count) {
                    // Backspacing over a separator also removes the digit before it: "138 "
                    // becomes "13", and "138 1234 " becomes "138 123". The cursor is then returned
                    // to the end.
                    formattedPhone = formattedPhone.substring(0, formattedPhone.length() - 1);
                    phoneEdit.setText(formattedPhone);
                    phoneEdit.setSelection(formattedPhone.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 11 digits, with the two spaces typing adds or pasted without them.
                if (s.toString().replace(" ", "").length() == 11) {
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundResource(R.drawable.border_concers);
                    nextButton.setTextColor(getResources().getColor(R.color.click_d73e3e));
                    phoneNumber = s.toString().replace(" ", "");

                } else {
                    // Shortening the field keeps phoneNumber at its last full value; only the
                    // disabled button keeps that stale value from being sent.
                    nextButton.setBackgroundResource(R.drawable.border_button_no);
                    nextButton.setTextColor(getResources().getColor(R.color.text_666666));
                    nextButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the next button is wired to this listener, and any other id falls through without
        // action.
        switch (v.getId()) {
            case R.id.activity_login_phone_next_btn:
                onNextClicked();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterEvent(RegisterEvent event) {
        finish();
    }

    /**
     * Any of the three events closes this screen, so later steps in either the register or
     * password flow can clear it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettingNewPasswordEvent(SettingNewPasswordEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Cancelling the check here stops a late response from touching this screen after
        // destruction.
        if (requestSubscription != null && !requestSubscription.isUnsubscribed()) {
            requestSubscription.unsubscribe();
        }
    }

}
