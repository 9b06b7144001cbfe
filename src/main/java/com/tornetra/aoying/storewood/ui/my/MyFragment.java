/*
 * Builds the personal-center screen: it binds the profile header and menu rows once the view
 * exists, wires their clicks in onActivityCreated, and routes each click by view id to another
 * screen, a cache clear, a dial intent or logout. Every onResume refetches the user profile from
 * the server, shows it in the header, and saves it to UserSession when it differs from the cached
 * copy. Logout sends the session's phone number to the server. On a result of "1" it posts a
 * LogoutEvent, stops push, clears the session and opens the password login screen. Both network
 * subscriptions are kept in fields so onDestroy can release them.
 */
package com.tornetra.aoying.storewood.ui.my;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import rx.Subscriber;
import rx.Subscription;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.base.BaseFragment;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.Logout;
import com.tornetra.aoying.storewood.entity.User;
import com.tornetra.aoying.storewood.event.LogoutEvent;
import com.tornetra.aoying.storewood.manager.JPushManager;
import com.tornetra.aoying.storewood.manager.UserSession;
import com.tornetra.aoying.storewood.request.LogoutApi;
import com.tornetra.aoying.storewood.request.UserInfoApi;
import com.tornetra.aoying.storewood.ui.login.PasswordLoginActivity;
import com.tornetra.aoying.storewood.ui.my.about.AboutActivity;
import com.tornetra.aoying.storewood.ui.my.coupon.listener.CouponIdActivity;
import com.tornetra.aoying.storewood.ui.my.goods.GoodsActivity;
import com.tornetra.aoying.storewood.ui.my.setting.SettingActivity;
import com.tornetra.aoying.storewood.ui.my.user.UserInfoActivity;
import com.tornetra.aoying.storewood.util.CacheUtils;
import com.tornetra.aoying.storewood.util.ImageLoader;
import com.tornetra.aoying.storewood.util.ResponseUtils;
import com.tornetra.aoying.storewood.weiget.RelativeButton;
import com.tornetra.aoying.storewood.weiget.RoundImageView;

/**
 * 个人中心
 */

public class MyFragment extends BaseFragment implements View.OnClickListener {

    private RelativeButton purchasedGoodsButton;    // 已购商品
    private RelativeButton cleanButton;             // 清空缓存
    private RelativeButton serviceButton;           // 客服
    private RelativeButton aboutButton;             // 关于
    private RelativeButton couponButton;          //优惠券
    private Button logoutButton;                    // 注销
    private TextView cacheSizeText;                   //缓存
    private RelativeButton settingButton;             // 设置
    private RoundImageView headImage;               // 头像
    private TextView nameText;                      // 昵称
    private TextView locateText;                    // 位置
    private ImageView sexImage;                     // 性别

    /**
     * Both subscriptions are held only so onDestroy can unsubscribe them; each new request
     * overwrites its field, so only the latest one of each kind is released there.
     */
    private Subscription logoutSubscription;        // 注销订阅
    private Subscription userInfoSubscription;      // 用户信息订阅

    private FragmentManager fragmentManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        purchasedGoodsButton = view.findViewById(R.id.fragment_my_purchased_goods_rbtn);
        cleanButton = view.findViewById(R.id.fragment_my_clean_rbtn);
        cacheSizeText = view.findViewById(R.id.fragment_my_clean_tv);
        settingButton = view.findViewById(R.id.fragment_my_setting_rbtn);
        serviceButton = view.findViewById(R.id.fragment_my_service_rbtn);
        aboutButton = view.findViewById(R.id.fragment_my_about_rbtn);
        couponButton = view.findViewById(R.id.coupon);
        logoutButton = view.findViewById(R.id.fragment_my_logout_btn);
        sexImage = view.findViewById(R.id.fragment_my_sex_iv);
        headImage = view.findViewById(R.id.fragment_my_head_image_iv);
        nameText = view.findViewById(R.id.fragment_my_name_tv);
        locateText = view.findViewById(R.id.fragment_my_locate_tv);
        // Any exception from reading the cache size is printed and swallowed, so the label keeps
        // whatever text the layout gave it.
        try {
            cacheSizeText.setText(CacheUtils.getCacheSize(getContext()));//设置本地缓存大小的文字;
        } catch (Exception e) {
            e.printStackTrace();
        }

        //申请存储读写权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getHostActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            }
        }
    }

    /**
     * Listeners are attached here, after onViewCreated has bound every view field; attaching them
     * before the view exists would hit null fields. All of them route to this fragment's onClick.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentManager = getFragmentManager();
        aboutButton.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        purchasedGoodsButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        headImage.setOnClickListener(this);
        serviceButton.setOnClickListener(this);
        couponButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; each case matches one of the eight views given this
        // listener in onActivityCreated.
        switch (v.getId()) {
            case R.id.fragment_my_purchased_goods_rbtn: // 已购商品
                startActivity(GoodsActivity.class);
                break;
            case R.id.fragment_my_clean_rbtn:   // 清空缓存
                // After clearing, the size is read again so the label shows the new figure; read
                // failures are only printed.
                CacheUtils.clearCache(getContext());
                try {
                    cacheSizeText.setText(CacheUtils.getCacheSize(getContext()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if(CacheUtils.getCacheSize(getContext()).equals("")){
                        showToast("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
            case R.id.fragment_my_setting_rbtn:     // 设置
                startActivity(SettingActivity.class);
                break;
            case R.id.fragment_my_service_rbtn:     // 客服
                Uri uri = Uri.parse("" );
                // ACTION_DIAL opens the dialer with the number prefilled and needs no call
                // permission, unlike ACTION_CALL.
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
                break;
            case R.id.fragment_my_about_rbtn:   // 关于
                startActivity(AboutActivity.class);
                break;
            case R.id.fragment_my_logout_btn:   // 注销
                logout();

                break;
            case R.id.fragment_my_head_image_iv:    // 头像
                startActivity(UserInfoActivity.class);//个人信息页面
                break;
            case R.id.coupon://优惠券页面
                startActivity(CouponIdActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the profile is refetched on every resume, edits made in UserInfoActivity show up
        // when the user comes back to this fragment.
        fetchUserInfo();
    }

    /**
     * 注销
     */
    private void logout() {
        // An empty or null phone in the session ends logout here, with no request and no message.
        final String phone = UserSession.getUser().getPhone();
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        logoutSubscription = LogoutApi.logout(phone)
                .map(new rx.functions.Func1<Base<Logout>, Logout>() {
                    @Override
                    public Logout call(Base<Logout> logoutBase) {
                        return logoutBase.getData();
                    }
                })
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissWaitingDialog();
                        showToastRes(R.string.network_error);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleLogout((Logout) o);
                    }

                    private void handleLogout(Logout logout) {
                        dismissWaitingDialog();
                        // Only a result string of "1" counts as success; any other result just
                        // closes the dialog and leaves the session and screen unchanged.
                        if (logout.getResult().equals("1")) {
                            // The order is: broadcast LogoutEvent, stop push, clear the stored
                            // session, then open PasswordLoginActivity with jump_tag naming this
                            // fragment as the origin.
                            org.greenrobot.eventbus.EventBus.getDefault().post(new LogoutEvent());
                            JPushManager.stopPush();
                            UserSession.logout();
                            Intent returnIntent = new Intent(getActivity(), PasswordLoginActivity.class);
                            returnIntent.putExtra("jump_tag", "MyFragment");
                            startActivity(returnIntent);
                        }
                    }
                });
    }

    /**
     * 获取用户信息
     */
    private void fetchUserInfo() {
        // The waiting dialog is closed in both onError and handleUserInfo; onCompleted does
        // nothing.
        showWaitingDialog(null);
        userInfoSubscription = UserInfoApi.getUserInfo()
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissWaitingDialog();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleUserInfo((Base) o);
                    }

                    private void handleUserInfo(Base<User> userBase) {
                        dismissWaitingDialog();
                        // ResponseUtils.handleResponse decides whether the envelope is usable; a
                        // null payload is skipped, leaving the header as it was.
                        if (ResponseUtils.handleResponse(userBase)) {
                            if (userBase.getData() != null) {
                                User user = userBase.getData();
                                showUserInfo(user);
                                // 验证缓存中获取的用户信息是否与服务器返回的一致
                                if (!UserSession.getUser().equals(user)) {
                                    UserSession.saveUser(user);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 显示用户信息
     *
     * @param user 用户信息
     */
    private void showUserInfo(User user) {
        // 头像
        ImageLoader.loadImage(getActivity(), headImage, user.getAvatar());
        // 性别
        if (user.getGender() == 1) {
            // Gender 1 maps to R.mipmap.sex and 2 to R.mipmap.female; any other value keeps the
            // image already shown.
            sexImage.setImageDrawable(getResources().getDrawable(R.mipmap.sex));
        } else if (2 == user.getGender()) {
            sexImage.setImageDrawable(getResources().getDrawable(R.mipmap.female));
        }
        // 昵称
        nameText.setText(user.getName());


    }

    /**
     * Unsubscribing stops pending network callbacks from reaching the views after this fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解除注销订阅
        if (logoutSubscription != null && !logoutSubscription.isUnsubscribed()) {
            logoutSubscription.unsubscribe();
        }
        // 解除获取用户信息订阅
        if (userInfoSubscription != null && !userInfoSubscription.isUnsubscribed()) {
            userInfoSubscription.unsubscribe();
        }
    }
}
