/*
 * Profile screen showing avatar, name, age (in the birthday row) and gender, with rows that open
 * the name, age and gender editors. Each onResume shows the session user's stored values and
 * starts loadUserInfo. loadUserInfo fetches the user from the server, overwrites the views, and
 * saves the server copy into the session when it differs. A throttled tap on the avatar row opens
 * the photo picker only when camera permission is granted. The chosen photo is cropped into a
 * fixed file, Base64-encoded and sent with the user's other fields, followed by a reload. EventBus
 * events update the gender and name labels while the activity is registered between onCreate and
 * onDestroy.
 */
package com.tornetra.aoying.storewood.ui.my.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.request.UserInfoUpdateApi;
import com.tornetra.aoying.storewood.request.UserInfoApi;
import com.tornetra.aoying.storewood.base.TransparentStatusBarCompatActivity;
import com.tornetra.aoying.storewood.event.CodeHolder;
import com.tornetra.aoying.storewood.event.LabelHolder;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.User;
import com.tornetra.aoying.storewood.manager.UserSession;
import com.tornetra.aoying.storewood.util.BitmapEncoder;
import com.tornetra.aoying.storewood.util.ImageLoader;
import com.tornetra.aoying.storewood.util.PermissionUtils;
import com.tornetra.aoying.storewood.util.ResponseUtils;
import com.tornetra.aoying.storewood.photo.CropResultHandler;
import com.tornetra.aoying.storewood.photo.CropStarter;
import com.tornetra.aoying.storewood.photo.SelectResultHandler;
import com.tornetra.aoying.storewood.photo.SelectStarter;
import com.tornetra.aoying.storewood.weiget.RelativeButton;
import com.tornetra.aoying.storewood.weiget.RoundImageView;
import com.tornetra.aoying.storewood.weiget.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人中心-用户信息
 * 具备拍照权限时才打开选图
 */
public class UserInfoActivity extends TransparentStatusBarCompatActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private RelativeButton headerButton;
    private RoundImageView avatarView;
    private RelativeButton nameButton;
    private TextView nameText;
    private RelativeButton birthdayButton;
    private TextView birthdayText;
    private RelativeButton genderButton;
    private TextView genderText;

    /**
     * cropUri and cropFile are created together on first use by getCropUri and point at one fixed
     * file in the app's files directory.
     */
    private Uri cropUri;
    private File cropFile;

    /**
     * Holds the result of the most recent permission check, made on each avatar tap.
     */
    private boolean cameraPermitted = false;

    /**
     * Both requests are kept so onDestroy can cancel them, and so loadUserInfo can cancel an older
     * fetch before starting a new one.
     */
    private Subscription avatarSubscription;
    private Subscription userSubscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        titleBar = findViewById(R.id.titlebar);
        headerButton = findViewById(R.id.activity_user_info_header_rbtn);
        avatarView = findViewById(R.id.activity_user_info_header_iv);
        nameButton = findViewById(R.id.activity_user_info_name_rbtn);
        nameText = findViewById(R.id.activity_user_info_name_tv);
        birthdayButton = findViewById(R.id.activity_user_info_birthday_rbtn);
        birthdayText = findViewById(R.id.activity_user_info_birthday_tv);
        genderButton = findViewById(R.id.activity_user_info_gender_rbtn);
        genderText = findViewById(R.id.activity_user_info_gender_tv);

        titleBar.setNavEnable(true);
        titleBar.setTitle("个人信息");
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavigationClick() {
                finish();
            }
        });
        // throttleFirst passes the first click and drops any further clicks within 500 ms, so a
        // double tap does not open the picker twice.
        RxView.clicks(headerButton)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        onHeaderClicked(aVoid);
                    }

                    public void onHeaderClicked(Void aVoid) {
                        cameraPermitted = PermissionUtils.hasCameraPermission();
                        if (cameraPermitted) {
                            showPhotoPicker();
                        } else {
                            showLongToast("请打开拍照权限");
                        }

                    }

                });
        birthdayButton.setOnClickListener(this);
        nameButton.setOnClickListener(this);
        genderButton.setOnClickListener(this);
        // Registration lets onGenderChangedEvent and onNameChangedEvent run; it is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fetch starts first, but the stored values below appear immediately; the server reply
        // overwrites them when it arrives. Returning from an editor therefore shows the saved
        // value at once.
        loadUserInfo();
        User user = UserSession.getUser();
        String userName = user.getName();
        String userAge = user.getAge() + "";
        birthdayText.setText(userAge);
        nameText.setText(userName);
        ImageLoader.loadImage(this, avatarView, user.getAvatar());
        // Code 1 shows the male label and every other code shows the female label.
        genderText.setText(user.getGender() == 1 ? R.string.male : R.string.female);
        avatarView.setDrawingCacheEnabled(true);
    }

    private void showPhotoPicker() {
        new SelectStarter(this)
                .prepare()
                .launch();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_user_info_birthday_rbtn:
                startActivity(ModifyAgeActivity.class);
                break;
            case R.id.activity_user_info_gender_rbtn:
                startActivity(ModifyGenderActivity.class);
                break;
            case R.id.activity_user_info_name_rbtn:
                startActivity(ModifyNameActivity.class);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is offered to the selection handler and then the crop handler. The
        // selection callback starts cropping the chosen photo.
        SelectResultHandler.handleResult(requestCode, resultCode, data, new SelectResultHandler.SelectCallback() {
            @SuppressLint("WrongConstant")
            @Override
            public void onPhotosSelected(ArrayList<String> photos, CharSequence tag) {
                // Only the first selected path is used.
                String path = photos.get(0);
                Uri originalUri = Uri.fromFile(new File(path));
                // The crop output goes to the URI from getCropUri, with compress format 0 and
                // quality 100.
                new CropStarter(UserInfoActivity.this)
                        .setUris(originalUri, getCropUri())
                        .setCompressFormat(0)
                        .setCompressQuality(100)
                        .start();

            }
        });

        CropResultHandler.handleResult(requestCode, resultCode, data, new CropResultHandler.CropCallback() {
            @Override
            public void onCropped(Uri resultUri) {
                // The cropped file's path is read from its file URI; an empty path skips the
                // upload.
                String realPath = resultUri.getPath();
                if (!TextUtils.isEmpty(realPath)) {
                    uploadAvatar(realPath);
                }
            }
        });
    }


    private Uri getCropUri() {
        if (cropUri == null) {
            // The file and URI are built once. Later calls reuse them and only delete the previous
            // output, so each crop writes to a fresh file.
            cropFile = new File(getFilesDir().getPath(), "crop_avatar.jpg");
            cropUri = Uri.fromFile(cropFile);
        }
        if (cropFile.exists()) {
            cropFile.delete();
        }
        return cropUri;
    }

    private void uploadAvatar(String cropAvatar) {
        // The cropped file is decoded into a bitmap and Base64-encoded into the string sent as the
        // photo argument.
        String photoCode = BitmapEncoder.bitmapToBase64(BitmapFactory.decodeFile(cropAvatar));
        //获取用户信息
        User user = UserSession.getUser();
        //准备传递获取字段数据
        String userName = user.getName();
        String userGender = user.getGender() + "";
        String userAge = user.getAge() + "";
        int userId = user.getId();
        //网络请求更新个人信息
        showWaitingDialog(getText(R.string.modifying));
        // Unlike the single-field editors, this call fills every slot: id, photo, age, name and
        // gender. The session's current values are sent again together with the new avatar.
        avatarSubscription = UserInfoUpdateApi.updateUserInfo(userId + "", photoCode, userAge, userName, userGender)
                .subscribe(new Subscriber<Base<User>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissWaitingDialog();
                        showToast(R.string.network_error);
                    }

                    @Override
                    public void onNext(Base<User> resp) {
                        onResult(resp);
                    }

                    public void onResult(Base<User> resp) {
                        dismissWaitingDialog();
                        boolean result = ResponseUtils.handleResponse(resp);
                        if (!result) {
                            showToast(resp.getMessage());
                        } else {
                            // After a successful upload the profile is fetched again so the views
                            // show what the server stored.
                            loadUserInfo();
                        }
                    }
                });
    }

    private void loadUserInfo() {
        // The dialog is shown without text. An older fetch still running is cancelled so only the
        // latest reply updates the views.
        showWaitingDialog(null);
        if (userSubscription != null && !userSubscription.isUnsubscribed()) {
            userSubscription.unsubscribe();
        }
        userSubscription = UserInfoApi.getUserInfo()
                .subscribe(new Subscriber<Base<User>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A failed fetch only dismisses the dialog, leaving the session values
                        // from onResume on screen.
                        dismissWaitingDialog();
                    }

                    @Override
                    public void onNext(Base<User> response) {
                        onResult(response);
                    }

                    public void onResult(Base<User> response) {
                        dismissWaitingDialog();
                        boolean handle = ResponseUtils.handleResponse(response);
                        // The views change only when the response is handled successfully and has
                        // data. For example, a handled response with null data leaves the views as
                        // they were.
                        if (handle && response.getData() != null) {
                            ImageLoader.loadImage(UserInfoActivity.this, avatarView, response.getData().getAvatar());
                            birthdayText.setText(response.getData().getAge() + "");
                            nameText.setText(response.getData().getName());
                            genderText.setText(response.getData().getGender() == 1 ? R.string.male : R.string.female);
                            User user = response.getData();
                            User currentUser = UserSession.getUser();
                            // The session is rewritten only when User.equals reports a difference
                            // from the stored user.
                            if (!currentUser.equals(user)) {
                                UserSession.saveUser(user);
                            }
                        }

                    }
                });

    }

    /**
     * Receives the CodeHolder posted by the gender editor and applies the same mapping of 1 to
     * male and anything else to female.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGenderChangedEvent(CodeHolder codeHolder) {
        genderText.setText(codeHolder.getCode() == 1 ? R.string.male : R.string.female);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNameChangedEvent(LabelHolder labelHolder) {
        nameText.setText(labelHolder.getLabel());
        // Removes this event if it is held as sticky, so a later registration does not receive the
        // same name again.
        EventBus.getDefault().removeStickyEvent(labelHolder);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops event delivery once the activity is destroyed. Both requests
        // are then cancelled if they are still active.
        EventBus.getDefault().unregister(this);
        if (avatarSubscription != null && !avatarSubscription.isUnsubscribed()) {
            avatarSubscription.unsubscribe();
        }
        if (userSubscription != null && !userSubscription.isUnsubscribed()) {
            userSubscription.unsubscribe();
        }
    }
}
