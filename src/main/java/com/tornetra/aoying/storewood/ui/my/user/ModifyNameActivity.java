/*
 * Edit screen for the user's name. onCreate fills the input with the session name and places the
 * cursor at its end. The OK menu calls save, which rejects empty input, closes without a request
 * when the text equals a non-empty original, and otherwise sends only the new name through
 * updateUserInfo. On a successful reply the name is written into the session user and saved, and
 * then the screen closes.
 */
package com.tornetra.aoying.storewood.ui.my.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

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
 * 个人中心-用户信息-修改昵称
 */
public class ModifyNameActivity extends TransparentStatusBarCompatActivity {
    private TitleBar titleBar;
    private ClearEditView nameInput;
    /**
     * The session name at creation, which may be null; both the cursor placement and the
     * comparison in save allow for that.
     */
    private String originalName;
    /**
     * Kept so that onDestroy can cancel an update still in flight.
     */
    private Subscription updateSubscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_name);
        titleBar = findViewById(R.id.titlebar);
        nameInput = findViewById(R.id.activity_modify_name_edt);
        titleBar.setTitle(R.string.modify_name);
        titleBar.setNavEnable(true);
        titleBar.setMenu(R.string.ok);

        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavigationClick() {
                finish();
            }

            @Override
            public void onMenuClicked() {
                save();
            }
        });
        originalName = UserSession.getUser().getName();
        nameInput.setText(originalName);
        // The cursor goes after the last character, or to 0 when the session name is null.
        nameInput.setSelection(originalName != null ? originalName.length() : 0);
    }

    private void save() {
        String toName = nameInput.getText().toString();
        if (toName.length() == 0) {
            showToast(R.string.name_cannot_be_null);
        } else if (!TextUtils.isEmpty(originalName) && originalName.equals(toName)) {
            finish();
        } else {
            updateName(toName);
        }
    }

    private void updateName(final String toName) {
        int userId = UserSession.getUser().getId();
        showWaitingDialog(getText(R.string.modifying));
        // The new name goes in the fourth argument slot, and the photo, age and gender slots are
        // empty strings.
        updateSubscription = UserInfoUpdateApi.updateUserInfo(userId + "", "", "", toName, "")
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
                            // stays open for another try.
                            showToast(resp.getMessage());
                        } else {
                            User user = UserSession.getUser();
                            // toName is final so this callback writes exactly the name that was
                            // sent.
                            user.setName(toName);
                            UserSession.saveUser(user);
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (updateSubscription != null && !updateSubscription.isUnsubscribed()) {
            updateSubscription.unsubscribe();
        }
    }
}
