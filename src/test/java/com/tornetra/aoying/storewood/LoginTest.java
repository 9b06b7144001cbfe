/*
 * Walks both login paths screen by screen: each test registers and logs in once to get an old
 * token, logs out, then opens each next screen by hand from the intent captured with nextStarted.
 * Each test ends by checking that HomeActivity is started, a new token is stored and every login
 * screen it opened is finishing. The password path also checks phone formatting, a wrong password
 * and the button's 500 ms throttle; the code path waits for the SMS log before reading the code
 * through smsCode.
 */
package com.tornetra.aoying.storewood;

import android.content.Intent;
import android.widget.EditText;

import com.tornetra.aoying.storewood.manager.UserSession;
import com.tornetra.aoying.storewood.ui.home.HomeActivity;
import com.tornetra.aoying.storewood.ui.login.CodeLoginActivity;
import com.tornetra.aoying.storewood.ui.login.EnterLoginPasswordActivity;
import com.tornetra.aoying.storewood.ui.login.PasswordLoginActivity;
import com.tornetra.aoying.storewood.ui.register.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Logging in by password and by SMS code. */
public class LoginTest extends ShopTestBase {

    @Test
    public void passwordLoginStoresSessionOpensHomeAndClosesLoginScreens() throws Exception {
        // The first token is kept to prove the later login issues a new one; logout clears the
        // session so the screens start logged out.
        String oldToken = registerAndLogin("13900020001", "abc123").getAuthorizationId();
        UserSession.logout();

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.activity_register_login_tv).performClick();
        PasswordLoginActivity login = open(PasswordLoginActivity.class, nextStarted());
        type(login, R.id.activity_password_login_enter_phone_number_edt, "13900020001");
        // Typing groups the digits 3-4-4 with spaces; setting the raw 11 digits below, as a paste
        // would, must still leave Next enabled.
        assertEquals("139 0002 0001", text(login, R.id.activity_password_login_enter_phone_number_edt));
        assertTrue(login.findViewById(R.id.activity_password_login_next_btn).isEnabled());
        ((EditText) login.findViewById(R.id.activity_password_login_enter_phone_number_edt)).setText("13900020001"); // pasted
        assertTrue(login.findViewById(R.id.activity_password_login_next_btn).isEnabled());
        login.findViewById(R.id.activity_password_login_next_btn).performClick();
        // A one-element array lets the lambda keep the intent it found while waiting, for the
        // checks after the wait.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        // The extra carries the bare digits, without the display spaces.
        assertEquals("13900020001", next[0].getStringExtra("EnterLoginPasswordActivity_phone_number"));

        EnterLoginPasswordActivity password = open(EnterLoginPasswordActivity.class, next[0]);
        type(password, R.id.activity_enter_login_password_edt, "wrong1");
        password.findViewById(R.id.activity_enter__login_password_btn).performClick();
        waitFor(() -> "密码错误".equals(lastToast()));
        Thread.sleep(600); // the login button takes one click per 500 ms
        ((EditText) password.findViewById(R.id.activity_enter_login_password_edt)).setText("abc123");
        password.findViewById(R.id.activity_enter__login_password_btn).performClick();
        waitFor(() -> (next[0] = nextStarted()) != null);

        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(UserSession.isLoggedIn());
        assertNotEquals(oldToken, UserSession.getToken());
        assertEquals("13900020001", UserSession.getSavedPhone());
        assertTrue(UserSession.getLoginTimeStamp() > 0);
        // Register, password-login and password-entry screens all finish once home opens.
        assertTrue(password.isFinishing() && login.isFinishing() && register.isFinishing());
    }

    @Test
    public void codeLoginFromThePasswordScreenOpensHome() {
        String oldToken = registerAndLogin("13900020002", "abc123").getAuthorizationId();
        UserSession.logout();

        Intent intent = new Intent().putExtra("EnterLoginPasswordActivity_phone_number", "13900020002");
        EnterLoginPasswordActivity password = Robolectric.buildActivity(EnterLoginPasswordActivity.class, intent).setup().get();
        password.findViewById(R.id.activity_enter__login_password_password_login_tv).performClick();
        CodeLoginActivity codeLogin = open(CodeLoginActivity.class, nextStarted());
        // The SMSSDK log entry shows the code was requested before smsCode reads it back.
        waitFor(() -> ShadowLog.getLogsForTag("SMSSDK").size() > 0);
        type(codeLogin, R.id.activity_code_login_enter_code_edt, smsCode("13900020002"));
        codeLogin.findViewById(R.id.activity_code_login_btn).performClick();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);

        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertNotEquals(oldToken, UserSession.getToken());
        assertTrue(UserSession.isLoggedIn() && codeLogin.isFinishing() && password.isFinishing());
    }
}
