/*
 * Tests session handling against the shared server and the app's statics. It covers an unknown
 * token on an authenticated endpoint, ResponseUtils' success rules, what UserSession keeps and
 * clears on logout, the version header on requests, and the Alipay result parsers. ExpiredListener
 * counts LoginExpiredEvent posts on the default EventBus. prefs reads the app's SharedPreferences
 * by file name, to check what lies beneath UserSession and AppPrefs. The base class resets the bus
 * after each test, so each test registers a fresh listener.
 */
package com.tornetra.aoying.storewood;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.tornetra.aoying.storewood.entity.AuthResult;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.User;
import com.tornetra.aoying.storewood.event.LoginExpiredEvent;
import com.tornetra.aoying.storewood.manager.UserSession;
import com.tornetra.aoying.storewood.request.AdviseApi;
import com.tornetra.aoying.storewood.ui.cart.AlipayResultStatus;
import com.tornetra.aoying.storewood.ui.home.HomeActivity;
import com.tornetra.aoying.storewood.ui.my.goods.GoodsActivity;
import com.tornetra.aoying.storewood.ui.register.RegisterActivity;
import com.tornetra.aoying.storewood.util.AppPrefs;
import com.tornetra.aoying.storewood.util.ResponseUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Session expiry, and the rules that logging in rests on. */
public class SessionRulesTest extends ShopTestBase {

    public static class ExpiredListener {
        int events;

        @Subscribe
        public void onLoginExpired(LoginExpiredEvent event) {
            events++;
        }
    }

    /**
     * Reads the stored values directly, apart from UserSession's own getters.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void unknownTokenOnAnAuthEndpointLogsOutAndPostsLoginExpired() {
        registerAndLogin("13900050001", "123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Replaces the token after login, so the next authenticated request carries one the server
        // rejects.
        UserSession.saveToken("token-the-server-never-issued");
        ExpiredListener listener = new ExpiredListener();
        EventBus.getDefault().register(listener);

        // Opening the goods screen sends an authenticated request, and its rejected reply is what
        // posts the expiry event.
        Robolectric.buildActivity(GoodsActivity.class).setup();
        // The request runs off the main thread, so the test polls until exactly one event has
        // arrived.
        waitFor(() -> listener.events == 1);

        assertFalse(UserSession.isLoggedIn());
        // The stored token is gone, not only the in-memory login state.
        assertNull(prefs("storewood").getString("token", null));
        assertEquals("登录已过期，请重新登录", lastToast());
        // The home screen closes and registration opens, as on a logout.
        assertTrue(home.isFinishing());
        assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void responseUtilsAcceptsOnly200WithSuccessAndKeepsTheSessionOtherwise() {
        // A token is set so the last check can show that passing a 401 to isSuccessful leaves the
        // user logged in.
        UserSession.saveToken("t");
        ExpiredListener listener = new ExpiredListener();
        EventBus.getDefault().register(listener);
        Gson gson = new Gson();

        Base ok = gson.fromJson("{\"code\":200,\"success\":true}", Base.class);
        Base refused = gson.fromJson("{\"code\":200,\"success\":false,\"message\":\"密码错误\"}", Base.class);
        Base serverError = gson.fromJson("{\"code\":500,\"success\":true}", Base.class);
        // Only code 200 with success true passes. Code 200 with success false fails, and so does
        // 500 with success true. The two helpers agree in each case.
        assertTrue(ResponseUtils.isSuccessful(ok) && ResponseUtils.handleResponse(ok));
        assertFalse(ResponseUtils.isSuccessful(refused) || ResponseUtils.handleResponse(refused));
        assertFalse(ResponseUtils.isSuccessful(serverError) || ResponseUtils.handleResponse(serverError));

        // isSuccessful (the login screens' check) only reads a 401; handleResponse is what ends the session.
        assertFalse(ResponseUtils.isSuccessful(gson.fromJson("{\"code\":401,\"success\":false}", Base.class)));
        assertTrue(UserSession.isLoggedIn());
        // Zero events confirms that isSuccessful posted nothing for the 401.
        assertEquals(0, listener.events);
    }

    @Test
    public void userSessionStoresTheLoginAndLogoutClearsOnlyTokenAndFlags() {
        User user = new Gson().fromJson("{\"id\":7,\"phone\":\"13900020006\",\"name\":\"用户0006\"}", User.class);
        UserSession.saveToken("tok");
        UserSession.saveUser(user);
        UserSession.saveLoginTimeStamp(1234L);
        // The next assertions expect this null save to leave the stored token at "tok".
        UserSession.saveToken(null);
        // These flags are set before logout so the checks after it can show they were cleared.
        AppPrefs.saveEnterCode(RuntimeEnvironment.getApplication(), "EnterLoginPasswordActivity");
        AppPrefs.saveNoPay(true);

        assertEquals("tok", prefs("storewood").getString("token", null));
        assertEquals(7, UserSession.getUserId());
        assertEquals("13900020006", UserSession.getSavedPhone());
        assertEquals(1234L, UserSession.getLoginTimeStamp());

        // logout clears the token, the user id, the login time and both AppPrefs flags, as the
        // next assertions check.
        UserSession.logout();
        assertFalse(UserSession.isLoggedIn());
        assertNull(prefs("storewood").getString("token", null));
        assertEquals(0, UserSession.getUserId());
        assertEquals(0L, UserSession.getLoginTimeStamp());
        assertEquals("", AppPrefs.loadEnterCode(RuntimeEnvironment.getApplication()));
        assertFalse(AppPrefs.hasNoPay());
        // Kept: the user and the stored profile.
        assertEquals("用户0006", UserSession.getUser().getName());
        assertEquals("13900020006", UserSession.getSavedPhone());
        // The raw preference still holds 1234, although getLoginTimeStamp returned 0 above. The
        // getter's answer therefore rests on more than this stored value.
        assertEquals(1234L, prefs("storewood").getLong("login_time_stamp", 0));
    }

    @Test
    public void requestsCarryTheAppVersion() throws Exception {
        AtomicReference<String> version = new AtomicReference<>();
        // Binds a local HTTP server on the loopback address with port 0, so the system picks a
        // free port. Each request records its version header and gets a 404.
        HttpServer api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        api.createContext("/", exchange -> {
            version.set(exchange.getRequestHeaders().getFirst("version"));
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        api.start();
        // Points the app at this server instead of the shop server. The base class sets the
        // property again before the next test.
        System.setProperty("storewood.api.url", "http://127.0.0.1:" + api.getAddress().getPort() + "/");
        try {
            // Both callbacks are empty: the 404 makes the call fail, and only the header that was
            // sent matters.
            AdviseApi.fetchAdvise().subscribe(advise -> { }, error -> { });
            waitFor(() -> version.get() != null);
        } finally {
            // Stopped in finally, so a timeout in waitFor still frees the port.
            api.stop(0);
        }
        assertEquals("1.0.0", version.get());
    }

    @Test
    public void alipayResultParsers() {
        Map<String, String> raw = new HashMap<>();
        raw.put("resultStatus", "9000");
        raw.put("memo", "处理成功");
        raw.put("result", "success=\"true\"&result_code=\"200\"&app_id=\"2016\"&auth_code=\"A1\"&user_id=\"2088\"");
        // The boolean decides whether quotes around values are stripped: true gives A1, and false
        // keeps the quotes.
        AuthResult auth = new AuthResult(raw, true);
        assertEquals("9000", auth.getResultStatus());
        assertEquals("200", auth.getResultCode());
        assertEquals("A1", auth.getAuthCode());
        assertEquals("\"A1\"", new AuthResult(raw, false).getAuthCode());

        // What AuthTask gives without the Alipay app: no result, so no result code to switch on.
        raw.put("resultStatus", "4000");
        raw.put("result", "");
        auth = new AuthResult(raw, true);
        // An empty result string gives an empty result code but a null auth code. A null map also
        // gives an empty result code.
        assertEquals("", auth.getResultCode());
        assertNull(auth.getAuthCode());
        assertEquals("", new AuthResult(null, true).getResultCode());

        // AlipayResultStatus reads resultStatus from the same map. For a null map it returns null,
        // where AuthResult gives an empty code.
        AlipayResultStatus pay = new AlipayResultStatus(raw);
        assertEquals("4000", pay.getResultStatus());
        assertNull(new AlipayResultStatus(null).getResultStatus());
    }
}
