/*
 * Drives password reset through Robolectric against the shared shop server, from three starts: the
 * forgot-password link on the login screen, the standalone forgot-password screen, and the
 * settings screen's modify-password entry. verifyCode is the shared middle step. It opens the code
 * screen from a started intent, types the code read back from the SMS log, and returns the
 * new-password screen. Each test first registers and logs in its own phone number, so accounts on
 * the server do not collide between tests.
 */
package com.tornetra.aoying.storewood;

import android.content.Intent;
import android.widget.EditText;

import com.tornetra.aoying.storewood.manager.JPushManager;
import com.tornetra.aoying.storewood.manager.UserSession;
import com.tornetra.aoying.storewood.ui.login.EnterLoginPasswordActivity;
import com.tornetra.aoying.storewood.ui.login.ForgotPasswordActivity;
import com.tornetra.aoying.storewood.ui.login.SettingNewPasswordActivity;
import com.tornetra.aoying.storewood.ui.my.setting.SettingActivity;
import com.tornetra.aoying.storewood.ui.register.EnterCodeActivity;
import com.tornetra.aoying.storewood.ui.register.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import static com.tornetra.aoying.storewood.RegisterTest.click;
import static com.tornetra.aoying.storewood.RegisterTest.waitForNextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Password reset, from its three starts. */
public class PasswordResetTest extends ShopTestBase {

    /** As after a start while logged out: push is started only for a logged-in user or on home. */
    @Before
    public void pushNotStarted() throws Exception {
        // JUnit runs the base class's @Before first, so this runs after the server is set.
        // Clearing the static flag keeps a push start from an earlier test from carrying over.
        Field inited = JPushManager.class.getDeclaredField("inited");
        inited.setAccessible(true);
        inited.set(null, false);
    }

    /** Enters the SMS code on the code screen; returns the new-password screen it opens. */
    private static SettingNewPasswordActivity verifyCode(Intent toCode, String phone) {
        EnterCodeActivity code = open(EnterCodeActivity.class, toCode);
        // The code is looked up by the given phone, so this check ties the screen's phone to the
        // one the code was sent to.
        assertEquals(phone, toCode.getStringExtra("phoneNumber"));
        type(code, R.id.activity_enter_code_edt, smsCode(phone));
        click(code, R.id.activity_enter_code_next_btn);
        Intent next = nextStarted();
        // The new-password screen takes the phone under an extra keyed by its own class name, not
        // under phoneNumber.
        assertEquals(phone, next.getStringExtra("SettingNewPasswordActivity"));
        return open(SettingNewPasswordActivity.class, next);
    }

    @Test
    public void forgotPasswordSetsNewOneAndLogsOut() {
        registerAndLogin("13900010020", "123456");
        EnterLoginPasswordActivity loginScreen = Robolectric.buildActivity(EnterLoginPasswordActivity.class,
                new Intent().putExtra("EnterLoginPasswordActivity_phone_number", "13900010020")).setup().get();
        click(loginScreen, R.id.activity_enter__login_password_forgot_password_tv);
        SettingNewPasswordActivity newPassword = verifyCode(nextStarted(), "13900010020");
        type(newPassword, R.id.activity_setting_new_password_edt, "654321");
        type(newPassword, R.id.activity_setting_new_password_sure_edt, "654321");
        click(newPassword, R.id.activity_setting_new_password_sure_and_login_btn);

        // Saving the new password is a server round trip, so the next start is polled for rather
        // than read at once as after the code step.
        Intent next = waitForNextStarted();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(UserSession.isLoggedIn());
        // The login screen that began the reset is expected to close along with the logout.
        assertTrue(loginScreen.isFinishing());
        // Both logins go to the real server, which shows the old password was replaced and not
        // merely joined by a new one.
        assertTrue(login("13900010020", "654321").isSuccess());
        assertFalse(login("13900010020", "123456").isSuccess());
    }

    @Test
    public void forgotPasswordScreenSendsCodeOnlyToRegisteredPhone() {
        registerAndLogin("13900010021", "123456");
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(screen, R.id.activity_enter_phone_edt, "13900010029");
        click(screen, R.id.activity_enter_phone_btn);
        // The registration check answers asynchronously, so the toast is polled. nextStarted must
        // then be empty, because an unregistered phone never reaches the code screen.
        waitFor(() -> "该手机号尚未注册".equals(lastToast()));
        assertNull(nextStarted());

        ((EditText) screen.findViewById(R.id.activity_enter_phone_edt)).setText("13900010021"); // pasted
        // The line above uses setText, which replaces the whole field in one change as a paste
        // would, unlike type's one-character appends.
        click(screen, R.id.activity_enter_phone_btn);
        verifyCode(waitForNextStarted(), "13900010021");
    }

    @Test
    public void settingModifyPasswordOpensNewPasswordScreen() {
        registerAndLogin("13900010022", "123456");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.activity_setting_modify_login_password_rbtn);
        // There is no code step here: a logged-in user goes straight to the new-password screen,
        // and the logged-in phone rides along in the extra.
        Intent next = nextStarted();
        assertEquals(SettingNewPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13900010022", next.getStringExtra("SettingNewPasswordActivity"));
    }
}
