/*
 * Edit screen for the user's age. onCreate fills the input with the session user's age and places
 * the cursor after it. The OK menu calls saveAge. saveAge rejects empty input, closes without a
 * request when the number is unchanged, and otherwise sends only the new age through
 * updateUserInfo. On a successful reply the age is written into the session user and saved, and
 * then the screen closes.
 */
package com.tornetra.aoying.storewood.ui.my.user;

import android.os.Bundle;
import android.support.annotation.Nullable;

import rx.Subscriber;
import rx.Subscription;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.request.UserInfoUpdateApi;
import com.tornetra.aoying.storewood.base.TransparentStatusBarCompatActivity;
import com.tornetra.aoying.storewood.manager.UserSession;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.User;
import com.tornetra.aoying.storewood.util.ResponseUtils;
import com.tornetra.aoying.storewood.weiget.ClearEditView;
import com.tornetra.aoying.storewood.weiget.TitleBar;

/**
 * 个人中心-用户信息-修改年龄
 */
public class ModifyAgeActivity extends TransparentStatusBarCompatActivity {
    private TitleBar titleBar;
    private ClearEditView ageInput;
    /**
     * Kept so that onDestroy can cancel an update that is still in flight.
     */
    private Subscription updateSubscription;
    /**
     * The session age read at creation; saveAge compares against it to skip the network call when
     * nothing changed.
     */
    private int originalAge;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_age);
        titleBar = findViewById(R.id.titlebar);
        ageInput = findViewById(R.id.cev_modify_age);
        titleBar.setTitle(R.string.modify_age);
        titleBar.setNavEnable(true);
        titleBar.setMenu(android.R.string.ok);

        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavigationClick() {
                finish();
            }

            @Override
            public void onMenuClicked() {
                saveAge();
            }
        });
        originalAge = UserSession.getUser().getAge();

        // Appending "" turns the int into text, for example 25 becomes "25". The selection is then
        // placed after its last character.
        String text = originalAge + "";
        ageInput.setText(text);
        ageInput.setSelection(text.length());
    }

    private void saveAge() {
        String ageValue = ageInput.getText().toString();

        if (ageValue.length() == 0) {
            showToast(R.string.age_cannot_be_null);
        } else {
            // For example, with originalAge 25, input "25" just closes the screen, while "30"
            // calls updateAge(30).
            int age = Integer.valueOf(ageValue);
            if (age == originalAge) {
                finish();
            } else {
                updateAge(age);
            }
        }
    }

    private void updateAge(final int age) {
        int userId = UserSession.getUser().getId();
        // The waiting dialog is dismissed in both onError and onResult, so it never outlives the
        // request.
        showWaitingDialog(getText(R.string.modifying));
        // The arguments are positional strings: the user id, an empty string, the age, then two
        // more empty strings. The name and gender editors make the same call with other slots
        // filled.
        updateSubscription = UserInfoUpdateApi.updateUserInfo(userId + "", "", age + "", "", "")
                .subscribe(new Subscriber<Base<User>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissWaitingDialog();
                        showToast(R.string.network_error);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Base<User> resp) {
                        onResult(resp);
                    }

                    public void onResult(Base<User> resp) {
                        dismissWaitingDialog();
                        boolean result = ResponseUtils.handleResponse(resp);
                        if (!result) {
                            // On a rejected reply the server's message is shown and the screen
                            // stays open so the user can edit and retry.
                            showToast(resp.getMessage());
                        } else {
                            User user = UserSession.getUser();
                            // age is final so this callback can capture the exact value that was
                            // sent.
                            user.setAge(age);
                            UserSession.saveUser(user);
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only a request that exists and is still active; the field stays null if the user
        // never saved.
        if (updateSubscription != null && !updateSubscription.isUnsubscribed()) {
            updateSubscription.unsubscribe();
        }
    }
}
