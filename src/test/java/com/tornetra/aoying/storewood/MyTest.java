/*
 * Checks the My tab, profile editing, logout and push against the test server. serverUser calls
 * UserInfoApi with the session's current token and blocks until a reply arrives, so edits are
 * checked on the server, not only on screen. Both logout paths end in assertLoggedOut, which needs
 * the home screen built before logout and the token read before it. Screens a click starts are
 * checked by class name through started and then built by hand, since Robolectric does not launch
 * them. The push test resets JPushManager's static inited flag so the first start happens within
 * it.
 */
package com.tornetra.aoying.storewood;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.User;
import com.tornetra.aoying.storewood.manager.JPushManager;
import com.tornetra.aoying.storewood.manager.UserSession;
import com.tornetra.aoying.storewood.photo.PhotoCropActivity;
import com.tornetra.aoying.storewood.photo.PhotoSelectActivity;
import com.tornetra.aoying.storewood.request.UserInfoApi;
import com.tornetra.aoying.storewood.ui.home.HomeActivity;
import com.tornetra.aoying.storewood.ui.login.PasswordLoginActivity;
import com.tornetra.aoying.storewood.ui.my.about.AboutActivity;
import com.tornetra.aoying.storewood.ui.my.coupon.listener.CouponIdActivity;
import com.tornetra.aoying.storewood.ui.my.goods.GoodsActivity;
import com.tornetra.aoying.storewood.ui.my.setting.SettingActivity;
import com.tornetra.aoying.storewood.ui.my.user.ModifyAgeActivity;
import com.tornetra.aoying.storewood.ui.my.user.ModifyGenderActivity;
import com.tornetra.aoying.storewood.ui.my.user.ModifyNameActivity;
import com.tornetra.aoying.storewood.ui.my.user.UserInfoActivity;
import com.tornetra.aoying.storewood.ui.register.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The My tab, the profile screens, settings' logout and push. */
public class MyTest extends ShopTestBase {

    /**
     * Returns the reply's data, which is null once the server no longer accepts the token;
     * assertLoggedOut relies on that.
     */
    private static User serverUser() {
        AtomicReference<Base<User>> reply = new AtomicReference<>();
        UserInfoApi.getUserInfo().subscribe(reply::set);
        waitFor(() -> reply.get() != null);
        return reply.get().getData();
    }

    private static void clickMenu(Activity activity) {
        ((ViewGroup) activity.findViewById(R.id.titlebar)).getChildAt(2).performClick();
    }

    private static String started() {
        return nextStarted().getComponent().getClassName();
    }

    /**
     * After a logout the home screen opens registration and closes; the login screen opens last,
     * and the server no longer takes the session's token.
     */
    private static void assertLoggedOut(HomeActivity home, String jumpTag, String token) {
        // The home screen closes asynchronously after logout, so intents are read only once it is
        // finishing.
        waitFor(home::isFinishing);
        Intent login = nextStarted();
        assertEquals(PasswordLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(jumpTag, login.getStringExtra("jump_tag"));
        assertEquals(RegisterActivity.class.getName(), started());
        assertFalse(UserSession.isLoggedIn());
        // Logout stops push as well as clearing the session.
        assertTrue(JPushManager.isPushStopped());
        // Putting the old token back makes serverUser send it; a null reply shows the server
        // dropped it at logout.
        UserSession.saveToken(token);
        assertNull(serverUser());
    }

    @Test
    public void myTabShowsUserClearsCacheOpensScreensAndLogsOut() throws Exception {
        registerAndLogin("13900040201", "123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A 4096-byte file in the cache dir makes the shown size at least 4.00KB, so the clean can
        // be seen resetting it to 0.00MB and deleting the file.
        File junk = new File(home.getCacheDir(), "junk");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[4096]);
        }
        home.findViewById(R.id.activity_home_my_rb).performClick();
        // Idling lets the My fragment attach before its view is read.
        shadowOf(getMainLooper()).idle();
        View my = home.getSupportFragmentManager().findFragmentById(R.id.activity_home_fl).getView();
        // The expected name pairs a fixed prefix with the phone's last four digits, 0201.
        waitFor(() -> "用户0201".equals(text(my, R.id.fragment_my_name_tv)));

        assertNotEquals("0.00MB", text(my, R.id.fragment_my_clean_tv));
        my.findViewById(R.id.fragment_my_clean_rbtn).performClick();
        assertEquals("0.00MB", text(my, R.id.fragment_my_clean_tv));
        assertFalse(junk.exists());

        // rows and screens are parallel arrays: the row at index i must start the screen at the
        // same index.
        int[] rows = {R.id.fragment_my_purchased_goods_rbtn, R.id.fragment_my_setting_rbtn, R.id.fragment_my_about_rbtn,
                R.id.coupon, R.id.fragment_my_head_image_iv};
        Class<?>[] screens = {GoodsActivity.class, SettingActivity.class, AboutActivity.class, CouponIdActivity.class,
                UserInfoActivity.class};
        for (int i = 0; i < rows.length; i++) {
            my.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), started());
        }
        my.findViewById(R.id.fragment_my_service_rbtn).performClick();
        // The service row dials rather than opening a screen.
        assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());

        // Read before the click, since logout clears the session token.
        String token = UserSession.getToken();
        my.findViewById(R.id.fragment_my_logout_btn).performClick();
        assertLoggedOut(home, "MyFragment", token);
    }

    @Test
    public void profileEditsAndAvatarReachServer() throws Exception {
        registerAndLogin("13900040202", "123456");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitFor(() -> "用户0202".equals(text(info, R.id.activity_user_info_name_tv)));

        info.findViewById(R.id.activity_user_info_name_rbtn).performClick();
        assertEquals(ModifyNameActivity.class.getName(), started());
        // Built without the started intent, so the test relies on the edit screen needing no
        // extras.
        ModifyNameActivity name = Robolectric.buildActivity(ModifyNameActivity.class).setup().get();
        ((EditText) name.findViewById(R.id.activity_modify_name_edt)).setText("小木");
        clickMenu(name);
        waitFor(name::isFinishing);

        info.findViewById(R.id.activity_user_info_birthday_rbtn).performClick();
        assertEquals(ModifyAgeActivity.class.getName(), started());
        ModifyAgeActivity age = Robolectric.buildActivity(ModifyAgeActivity.class).setup().get();
        ((EditText) age.findViewById(R.id.cev_modify_age)).setText("30");
        clickMenu(age);
        waitFor(age::isFinishing);

        info.findViewById(R.id.activity_user_info_gender_rbtn).performClick();
        assertEquals(ModifyGenderActivity.class.getName(), started());
        ModifyGenderActivity gender = Robolectric.buildActivity(ModifyGenderActivity.class).setup().get();
        ListView genders = gender.findViewById(R.id.lv_gender_list);
        // Selects the second row, position 1; the server then reports gender 2.
        genders.performItemClick(genders.getChildAt(1), 1, 1);
        clickMenu(gender);
        waitFor(gender::isFinishing);

        User user = serverUser();
        assertEquals("小木", user.getName());
        assertEquals(30, user.getAge());
        assertEquals(2, user.getGender());
        // The local session copy is updated along with the server.
        assertEquals("小木", UserSession.getUser().getName());

        // Avatar: header -> picker -> crop -> the cropped file is uploaded as Base64.
        info.findViewById(R.id.activity_user_info_header_rbtn).performClick();
        ShadowActivity shadow = shadowOf(info);
        ShadowActivity.IntentForResult select = shadow.getNextStartedActivityForResult();
        assertEquals(PhotoSelectActivity.class.getName(), select.intent.getComponent().getClassName());
        // A real PNG on disk, since the picker hands back file paths rather than images.
        File picture = new File(info.getFilesDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getPath());
        // Receiving the picked paths under this extra makes the profile screen start the crop
        // next.
        shadow.receiveResult(select.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selected_photo_paths", paths));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(PhotoCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop request names where the cropped image goes; the test writes the PNG there
        // itself, as the cropper would.
        Uri output = crop.intent.getParcelableExtra("output_uri");
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("photo_crop_uri", output));
        // The upload is asynchronous; the avatar appears once the server's reply is stored in the
        // session.
        waitFor(() -> UserSession.getUser().getAvatar() != null);
        // The first argument shows the actual URL if the check fails.
        assertTrue(UserSession.getUser().getAvatar(), UserSession.getUser().getAvatar().startsWith(server.baseUrl() + "c1st/avatar/"));
    }

    @Test
    public void settingsLogoutClosesHomeAndOpensLogin() {
        registerAndLogin("13900040203", "123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String token = UserSession.getToken();
        setting.findViewById(R.id.activity_loginOut).performClick();
        assertLoggedOut(home, "SettingActivity", token);
    }

    @Test
    public void pushStartsAndResumesOnHome() throws Exception {
        // inited is a private static flag; setting it false makes the home screen below perform
        // the first start.
        Field inited = JPushManager.class.getDeclaredField("inited");
        inited.setAccessible(true);
        inited.set(null, false);
        registerAndLogin("13900040204", "123456");
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(JPushManager.isInited());
        assertFalse(JPushManager.isPushStopped());
        JPushManager.stopPush();
        // A second home screen resumes push after it was stopped.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertFalse(JPushManager.isPushStopped());
    }
}
