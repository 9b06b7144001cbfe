/*
 * Tests FindWebViewActivity's web shop: payments through its JS bridge, payment outcomes, and the
 * home, refresh and back buttons. Before each test, WeChatHelper's static api field is replaced by
 * a dynamic proxy that records every sendReq request and forwards all calls to a real IWXAPI;
 * after each test the field is set to null. A payment starts by calling the bridge, registered as
 * "webViewObjMoment", on a separate thread, the way page script would. Results are read from the
 * toast, the recorded PayReq, and the server's webPayments map, read by reflection while holding
 * the server's lock. The payment outcome is delivered by posting a PayResultEvent on the default
 * EventBus.
 */
package com.tornetra.aoying.storewood;

import android.webkit.WebView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tornetra.aoying.storewood.event.PayResultEvent;
import com.tornetra.aoying.storewood.manager.UserSession;
import com.tornetra.aoying.storewood.util.WeChatHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web shop's JS bridge pays with WeChat or Alipay, a success shows the ticket page, a
 * cancel cancels the payment on the server; back, refresh and home buttons.
 */
public class WebShopTest extends ShopTestBase {
    /**
     * Pages load as SHOP + route + "?token=" + the session token, e.g. SHOP + "home?token=…" first
     * and SHOP + "ticket?token=…" after a successful payment.
     */
    private static final String SHOP = "https://www.webshop.example/my-project/dist/#/";
    /** The requests the app hands the WeChat SDK. */
    private final List<BaseReq> sentToWeChat = new ArrayList<>();

    /** Puts a watcher between WeChatHelper and the real WeChat SDK object. */
    @Before
    public void watchWeChat() throws Exception {
        IWXAPI sdk = WXAPIFactory.createWXAPI(RuntimeEnvironment.getApplication(), "YOUR_WECHAT_APP_ID");
        // The field is static, hence set(null, …). The proxy implements only IWXAPI, so everything
        // WeChatHelper calls through it reaches the real SDK.
        weChatApi().set(null, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sentToWeChat.add((BaseReq) args[0]);
                    }
                    // A method with no parameters gets args as null, and Method.invoke accepts
                    // null for zero arguments, so every call is forwarded.
                    return method.invoke(sdk, args);
                }));
    }

    @After
    public void forgetWeChat() throws Exception {
        // Clearing the field keeps this test's proxy, and the list it writes to, from reaching
        // later tests.
        weChatApi().set(null, null);
    }

    private static Field weChatApi() throws Exception {
        Field api = WeChatHelper.class.getDeclaredField("api");
        api.setAccessible(true);
        return api;
    }

    /** The server's open web-shop payments of the phone. */
    @SuppressWarnings("unchecked")
    private static List<String> openPayments(String phone) {
        try {
            Field field = ShopServer.class.getDeclaredField("webPayments");
            field.setAccessible(true);
            // Copies the phone's list while holding the server's monitor and returns the copy. A
            // phone with no entry yields an empty list, so callers can check size() without a null
            // check.
            synchronized (server) {
                List<String> open = ((Map<String, List<String>>) field.get(server)).get(phone);
                return open == null ? new ArrayList<>() : new ArrayList<>(open);
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an AssertionError, so the test fails without callers
            // having to declare checked exceptions.
            throw new AssertionError(e);
        }
    }

    private static FindWebViewActivity.JsBridge bridge(ShadowWebView page) {
        // ShadowWebView keeps each object passed to addJavascriptInterface under its name; the
        // cast fails if the activity registered something else.
        return (FindWebViewActivity.JsBridge) page.getJavascriptInterface("webViewObjMoment");
    }

    /** The page's JS calls the bridge on the WebView's own thread. */
    private static void fromPage(Runnable call) throws InterruptedException {
        // Joining makes the bridge call itself finish before the test continues; any work it hands
        // off is awaited with waitFor.
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
    }

    @Test
    public void weChatPaymentThenCancel() throws Exception {
        registerAndLogin("13900030020", "123456");
        FindWebViewActivity shop = Robolectric.buildActivity(FindWebViewActivity.class).setup().get();
        ShadowWebView page = shadowOf((WebView) shop.findViewById(R.id.web_view));
        assertEquals(SHOP + "home?token=" + UserSession.getToken(), page.getLastLoadedUrl());

        fromPage(() -> bridge(page).getPay("weChat", "0", "咖啡"));
        // An amount of "0" is refused with a toast, and nothing reaches WeChat.
        waitFor(() -> "支付金额有误".equals(lastToast()));
        assertTrue(sentToWeChat.isEmpty());

        fromPage(() -> bridge(page).getPay("weChat", "12.5", "咖啡"));
        waitFor(() -> !sentToWeChat.isEmpty());
        PayReq pay = (PayReq) sentToWeChat.get(0);
        assertEquals("1900000109", pay.partnerId);
        assertTrue(pay.prepayId.startsWith("wx"));
        assertEquals("Sign=WXPay", pay.packageValue);
        // Requesting the WeChat payment also leaves exactly one open payment for the phone on the
        // server.
        assertEquals(1, openPayments("13900030020").size());

        // WeChat's answer comes back through WXPayEntryActivity as a PayResultEvent
        EventBus.getDefault().post(new PayResultEvent(1, BaseResp.ErrCode.ERR_USER_CANCEL));
        // Checked straight after post, so the subscriber has already shown the toast by the time
        // post returns. The server-side cancel is asynchronous and is polled for below.
        assertEquals("用户取消支付", lastToast());
        waitFor(() -> openPayments("13900030020").isEmpty());

        shop.findViewById(R.id.home_iv).performClick();
        // The home button finishes the shop activity.
        assertTrue(shop.isFinishing());
    }

    @Test
    public void alipayPaymentThenTicketRefreshAndBack() throws Exception {
        registerAndLogin("13900030021", "123456");
        FindWebViewActivity shop = Robolectric.buildActivity(FindWebViewActivity.class).setup().get();
        ShadowWebView page = shadowOf((WebView) shop.findViewById(R.id.web_view));
        // the WebView's history records each page it loads
        page.pushEntryToHistory(page.getLastLoadedUrl());
        fromPage(() -> bridge(page).getPay("Alipay", "8.8", "奶茶"));
        // the server opens the payment and Alipay's PayTask answers at once without paying
        waitFor(() -> "重复请求".equals(lastToast()));
        // The payment is opened on the server even though PayTask answers without paying.
        assertEquals(1, openPayments("13900030021").size());

        EventBus.getDefault().post(new PayResultEvent(1, BaseResp.ErrCode.ERR_OK));
        // A success event loads the ticket route with the same token.
        assertEquals(SHOP + "ticket?token=" + UserSession.getToken(), page.getLastLoadedUrl());
        page.pushEntryToHistory(page.getLastLoadedUrl());

        shop.findViewById(R.id.rotate_iv).performClick();
        // Refresh reloads the current page once rather than loading a new URL.
        assertEquals(1, page.getReloadInvocations());

        int backs = page.getGoBackInvocations();
        shop.findViewById(R.id.backIv).performClick();
        // With two history entries, the first back tap calls goBack and keeps the activity open;
        // the second tap, with no earlier page left, finishes it.
        assertEquals(backs + 1, page.getGoBackInvocations());
        assertFalse(shop.isFinishing());
        shop.findViewById(R.id.backIv).performClick();
        assertTrue(shop.isFinishing());
    }
}
