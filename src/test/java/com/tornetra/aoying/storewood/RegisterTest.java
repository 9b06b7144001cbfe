/*
 * Drives the sign-up screens under Robolectric and also provides click and waitForNextStarted,
 * which PasswordResetTest imports statically. The full path runs from the register start through
 * phone entry, code entry and password setting. It ends on the password login screen, where the
 * new account can log in. The other tests isolate the 3-4-4 phone formatting and its enable rule,
 * the plain phone screen, the check-user answers, the resend countdown and a wrong code. Codes are
 * read from the SMSSDK log through smsCode, so a step that sends a code must come before the code
 * is read.
 */
package com.tornetra.aoying.storewood;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.tornetra.aoying.storewood.ui.login.PasswordLoginActivity;
import com.tornetra.aoying.storewood.ui.register.EnterCodeActivity;
import com.tornetra.aoying.storewood.ui.register.EnterPhoneActivity;
import com.tornetra.aoying.storewood.ui.register.EnterRegisterPhoneActivity;
import com.tornetra.aoying.storewood.ui.register.RegisterActivity;
import com.tornetra.aoying.storewood.ui.register.SettingPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up, the phone formatting, check-user's answers, the SMS countdown and a wrong code. */
public class RegisterTest extends ShopTestBase {

    /**
     * Clicks, then drains the main looper, so work the click posts has run before the next assert.
     * Work on other threads still needs waitFor.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each nextStarted call consumes one started intent. The reference therefore keeps the intent
     * that ended the wait, so it is not lost by a later call.
     */
    static Intent waitForNextStarted() {
        AtomicReference<Intent> next = new AtomicReference<>();
        waitFor(() -> {
            next.set(nextStarted());
            return next.get() != null;
        });
        return next.get();
    }

    /**
     * Builds the code screen directly with only the phone extra, skipping the earlier steps.
     * Opening it sends the first code, which is why the resend test expects two SMSSDK entries.
     */
    private static EnterCodeActivity codeScreen(String phone) {
        return Robolectric.buildActivity(EnterCodeActivity.class,
                new Intent().putExtra("phoneNumber", phone)).setup().get();
    }

    @Test
    public void registerWithSmsCodeAndPassword() {
        RegisterActivity start = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(start, R.id.activity_register_btn);
        EnterRegisterPhoneActivity phoneScreen = open(EnterRegisterPhoneActivity.class, nextStarted());
        type(phoneScreen, R.id.activity_login_phone_enter_num_edt, "13900010001");
        // Eleven typed digits become thirteen characters: the watcher inserts a space after the
        // third digit and after the seventh.
        assertEquals("139 0001 0001", text(phoneScreen, R.id.activity_login_phone_enter_num_edt));
        click(phoneScreen, R.id.activity_login_phone_next_btn);

        // Whether the phone is new is asked of the server, so the start is polled. The extra holds
        // the digits only, with the spaces removed.
        Intent toCode = waitForNextStarted();
        assertEquals("13900010001", toCode.getStringExtra("phoneNumber"));
        EnterCodeActivity code = open(EnterCodeActivity.class, toCode);
        type(code, R.id.activity_enter_code_edt, smsCode("13900010001"));
        click(code, R.id.activity_enter_code_next_btn);

        SettingPasswordActivity password = open(SettingPasswordActivity.class, nextStarted());
        // The code screen is expected to finish once the password step opens.
        assertTrue(code.isFinishing());
        type(password, R.id.activity_setting_new_password_edt, "abc123");
        type(password, R.id.activity_setting_new_password_sure_edt, "abc123");
        click(password, R.id.activity_setting_new_password_sure_and_login_btn);

        Intent toLogin = waitForNextStarted();
        assertEquals(PasswordLoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // The login screen gets the spaced form under a separate extra. The first two screens of
        // the flow are expected to have finished.
        assertEquals("139 0001 0001", toLogin.getStringExtra("register_phone_space"));
        assertTrue(start.isFinishing());
        assertTrue(phoneScreen.isFinishing());
        assertTrue(login("13900010001", "abc123").isSuccess());
    }

    @Test
    public void phoneShown344AndNextEnabledAtThirteenCharacters() {
        EnterRegisterPhoneActivity screen = Robolectric.buildActivity(EnterRegisterPhoneActivity.class).setup().get();
        int edt = R.id.activity_login_phone_enter_num_edt;
        TextView next = screen.findViewById(R.id.activity_login_phone_next_btn);
        type(screen, edt, "139");
        // The space appears as soon as the third digit is typed, not when the fourth arrives.
        assertEquals("139 ", text(screen, edt));
        ((EditText) screen.findViewById(edt)).getText().delete(3, 4); // backspace over the space
        // Deleting only the space leaves two digits: the watcher drops the digit before the
        // deleted space as well, so "139 " does not simply come back.
        assertEquals("13", text(screen, edt));
        type(screen, edt, "90001000");
        // Ten digits give twelve characters here, one short of the thirteen the button needs.
        assertEquals("139 0001 000", text(screen, edt));
        assertFalse(next.isEnabled());
        type(screen, edt, "1");
        assertEquals("139 0001 0001", text(screen, edt));
        assertTrue(next.isEnabled());
        ((EditText) screen.findViewById(edt)).getText().delete(12, 13);
        // Deleting the last character drops the text below thirteen characters, so the button is
        // disabled again.
        assertFalse(next.isEnabled());
        ((EditText) screen.findViewById(edt)).setText("13900010001"); // pasted, without the spaces
        // Eleven pasted digits without spaces must enable the button just as typed ones do.
        assertTrue(next.isEnabled());
    }

    @Test
    public void enterPhoneScreenSendsOnlyTheNumberTheFieldHolds() {
        EnterPhoneActivity screen = Robolectric.buildActivity(EnterPhoneActivity.class).setup().get();
        EditText edit = screen.findViewById(R.id.activity_enter_phone_edt);
        edit.setText("13900010005"); // pasted
        // The paste "13900010005" minus its last character leaves the ten digits "1390001000", so
        // the click gives the format toast and starts nothing.
        edit.getText().delete(10, 11);
        click(screen, R.id.activity_enter_phone_btn);
        assertEquals("请输入正确的手机号码", lastToast());
        // Appending "5" restores "13900010005", so the number sent is the one the field holds
        // after the edits.
        type(screen, R.id.activity_enter_phone_edt, "5");
        click(screen, R.id.activity_enter_phone_btn);
        assertEquals("13900010005", waitForNextStarted().getStringExtra("phoneNumber"));
    }

    @Test
    public void registeredPhoneGoesToPrefilledLoginAndInvalidPhoneToToast() {
        registerAndLogin("13900010002", "123456");
        EnterRegisterPhoneActivity screen = Robolectric.buildActivity(EnterRegisterPhoneActivity.class).setup().get();
        type(screen, R.id.activity_login_phone_enter_num_edt, "13900010002");
        click(screen, R.id.activity_login_phone_next_btn);
        // A phone the server already knows skips SMS and opens login, with the number spaced and
        // the next button enabled.
        PasswordLoginActivity login = open(PasswordLoginActivity.class, waitForNextStarted());
        assertEquals("139 0001 0002", text(login, R.id.activity_password_login_enter_phone_number_edt));
        assertTrue(login.findViewById(R.id.activity_password_login_next_btn).isEnabled());

        ((EditText) screen.findViewById(R.id.activity_login_phone_enter_num_edt)).setText("");
        // The field is cleared first, so only this number is checked. A number starting with 2 is
        // rejected with the toast, and nothing starts.
        type(screen, R.id.activity_login_phone_enter_num_edt, "23900010002");
        click(screen, R.id.activity_login_phone_next_btn);
        waitFor(() -> "请输入正确的手机号码".equals(lastToast()));
        assertNull(nextStarted());
    }

    @Test
    public void smsCountdownEnablesResendAtZero() {
        EnterCodeActivity screen = codeScreen("13900010003");
        // Idling runs the screen's first posted work, which starts the countdown.
        shadowOf(Looper.getMainLooper()).idle();
        TextView resend = screen.findViewById(R.id.activity_enter_code_resend_tv);
        assertFalse(resend.isEnabled());
        // After one virtual second the label reads 59, so the count starts from 60.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重发", resend.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58)); // ticks run a little late here
        // Only the suffix is checked, because late ticks leave the exact count uncertain after 59
        // seconds in all.
        assertTrue(resend.getText().toString().endsWith("秒后重发"));
        assertFalse(resend.isEnabled());
        // Two more seconds, 61 in all, pass the full count, and resend becomes enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("点击重新发送验证码", resend.getText().toString());
        assertTrue(resend.isEnabled());

        click(screen, R.id.activity_enter_code_resend_tv);
        // Two SMSSDK entries: one from opening the screen and one from this resend.
        assertEquals(2, ShadowLog.getLogsForTag("SMSSDK").size());
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重发", resend.getText().toString());
    }

    @Test
    public void wrongCodeShowsToastAndStays() {
        EnterCodeActivity screen = codeScreen("13900010004");
        shadowOf(Looper.getMainLooper()).idle();
        // Picks a six-digit code that differs from the one actually sent: if the sent code is
        // 000000, it uses 111111.
        String wrong = smsCode("13900010004").equals("000000") ? "111111" : "000000";
        TextView next = screen.findViewById(R.id.activity_enter_code_next_btn);
        // Five digits keep next disabled. Setting all six at once enables it.
        type(screen, R.id.activity_enter_code_edt, wrong.substring(1));
        assertFalse(next.isEnabled());
        ((EditText) screen.findViewById(R.id.activity_enter_code_edt)).setText(wrong);
        assertTrue(next.isEnabled());
        click(screen, R.id.activity_enter_code_next_btn);
        // The toast is asserted right after the click, with no polling, so the comparison gives
        // its answer within the click's main-looper work.
        assertEquals("验证码不正确", lastToast());
        assertNull(nextStarted());
        assertFalse(screen.isFinishing());
    }
}
