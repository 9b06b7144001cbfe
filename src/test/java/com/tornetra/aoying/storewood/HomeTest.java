/*
 * Drives the home screen under Robolectric against the test base's server and data file: each test
 * logs in a phone number, builds HomeActivity, then waits on the QR bitmap, toasts or the latest
 * popup window. The ad test rewrites the shared data file so the ad image comes from a local HTTP
 * server, and writes the old text back in finally so later tests see the file unchanged.
 * Unpaid-order state comes either from the account's stored data or from putStore, and shows as
 * the popup plus AppPrefs.isNoPay. The last test checks QrCodeGenerator's output height directly,
 * with no activity.
 */
package com.tornetra.aoying.storewood;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.sun.net.httpserver.HttpServer;
import com.tornetra.aoying.storewood.entity.User;
import com.tornetra.aoying.storewood.event.GoToPayEvent;
import com.tornetra.aoying.storewood.manager.UserSession;
import com.tornetra.aoying.storewood.ui.cart.CartFragment;
import com.tornetra.aoying.storewood.ui.home.HomeActivity;
import com.tornetra.aoying.storewood.ui.home.ScanActivity;
import com.tornetra.aoying.storewood.util.AppPrefs;
import com.tornetra.aoying.storewood.util.QrCodeGenerator;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen (QR code, ad, refresh, unpaid-order popup), the scan, and QrCodeGenerator's size. */
public class HomeTest extends ShopTestBase {

    /**
     * Returns null until the QR image view holds a BitmapDrawable, so waitFor can poll it; the
     * refresh check compares the returned object by reference.
     */
    private static Bitmap qrBitmap(HomeActivity home) {
        Drawable drawable = ((ImageView) home.findViewById(R.id.fragment_home_qr_code_iv)).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /**
     * Latest popup window recorded by the application shadow, or null before any; callers check
     * isShowing as well, since a recorded popup may already be closed.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void homeDrawsQrCodeShowsAdAndRefreshes() throws Exception {
        // the ad picture, served over HTTP for Glide
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 30 x 20 PNG is enough for Glide to decode into a drawable for the ad view.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_ARGB), "png", png);
        // Port 0 lets the system pick a free loopback port; the real port is read back when the
        // URL is rewritten.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/ad.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        // The original text is kept so the finally block can restore it whatever fails in between.
        String data = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        // The ad URL is redirected before login, so the home screen fetches the picture from the
        // local server.
        Files.write(dataFile, data.replace("http://images.example/ad_home.png",
                "http://127.0.0.1:" + images.getAddress().getPort() + "/ad.png").getBytes(StandardCharsets.UTF_8));
        try {
            registerAndLogin("13900030001", "123456");
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // The QR code is drawn asynchronously, so the test polls instead of asserting right
            // after setup.
            waitFor(() -> qrBitmap(home) != null);
            Bitmap first = qrBitmap(home);
            // With no unpaid order the code view is visible and the no-pay flag stays false; the
            // unpaid-order test checks the opposite pair.
            assertEquals(View.VISIBLE, home.findViewById(R.id.view).getVisibility());
            assertFalse(AppPrefs.isNoPay());
            ImageView adImage = home.findViewById(R.id.image_iv);
            waitFor(() -> adImage.getDrawable() != null);

            home.findViewById(R.id.fragment_home_click_refresh_tv).performClick();
            // The refresh has finished once a different Bitmap object sits in the view.
            waitFor(() -> qrBitmap(home) != first);

            // an order opens while the code shows: the next refresh brings up the unpaid-order popup
            putStore("13900030001", "{\"unpaidOrder\": {\"orderNo\": \"SW9\", \"orderList\": []}}");
            home.findViewById(R.id.fragment_home_click_refresh_tv).performClick();
            // Polled because the popup only appears once the refresh's reply arrives.
            waitFor(() -> popup() != null && popup().isShowing());
            assertEquals("有未支付订单", lastToast());
        } finally {
            Files.write(dataFile, data.getBytes(StandardCharsets.UTF_8));
            images.stop(0);
        }
    }

    @Test
    public void unpaidOrderPopupGoesToCart() {
        registerAndLogin("13800138000", "123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The account 13800138000 already has an unpaid order at login, so the popup opens without
        // any refresh.
        waitFor(() -> popup() != null && popup().isShowing());
        assertEquals("有未支付订单", lastToast());
        // While an order is unpaid the code view is hidden, refresh is disabled and the no-pay
        // flag is set.
        assertEquals(View.GONE, home.findViewById(R.id.view).getVisibility());
        assertFalse(home.findViewById(R.id.fragment_home_click_refresh_tv).isEnabled());
        assertTrue(AppPrefs.isNoPay());

        PopupWindow popup = popup();
        popup.getContentView().findViewById(R.id.go_to_pay).performClick();
        // Idling the main looper lets the fragment switch posted by the click run before the
        // checks.
        shadowOf(home.getMainLooper()).idle();
        assertFalse(popup.isShowing());
        assertTrue(((RadioButton) home.findViewById(R.id.activity_home_cart_rb)).isChecked());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.activity_home_fl) instanceof CartFragment);
    }

    @Test
    public void goToPayShowsCartWhileHomeIsStoppedAndBackThenGoesToCart() {
        registerAndLogin("13900030003", "123456");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // State is saved and the activity stopped before the event is posted, so the switch to the
        // cart must hold through the stopped period; it is checked only after restart and resume.
        controller.pause().saveInstanceState(new Bundle()).stop();
        EventBus.getDefault().post(new GoToPayEvent());
        controller.restart().resume();
        shadowOf(home.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.activity_home_fl) instanceof CartFragment);

        // from the discovery tab: Back then reaches the cart, which closes the home screen
        home.findViewById(R.id.activity_home_discovery_rb).performClick();
        shadowOf(home.getMainLooper()).idle();
        EventBus.getDefault().post(new GoToPayEvent());
        shadowOf(home.getMainLooper()).idle();
        // Calls onKeyDown directly, the way a Back press reaches the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void unknownSessionGetsNotLoggedInToast() {
        // A blank User with a token the server does not know stands for an expired session.
        User user = new User();
        UserSession.saveUser(user);
        UserSession.saveToken("expired-token");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> "未登录或以过期".equals(lastToast()));
        // The rejected request leaves the QR view without a bitmap.
        assertTrue(qrBitmap(home) == null);
    }

    @Test
    public void scanResultShowsPopup() {
        registerAndLogin("13900030002", "123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.fragment_home_scan_btn).performClick();
        // The scan button starts ScanActivity for a result; the captured request is reused below
        // to deliver the reply to home.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), request.intent.getComponent().getClassName());

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, request.intent).setup().get();
        scan.onScanQRCodeSuccess("矿泉水");
        assertTrue(scan.isFinishing());
        // 100 is the result code ScanActivity sets on success, and home receives the same code
        // below.
        assertEquals(100, shadowOf(scan).getResultCode());
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals("矿泉水", result.getStringExtra("result"));

        // Hands the scan result to home as if ScanActivity had returned; the popup then names the
        // scanned item.
        shadowOf(home).receiveResult(request.intent, 100, result);
        shadowOf(home.getMainLooper()).idle();
        assertTrue(popup().isShowing());
        assertEquals("矿泉水已成功加入购物车", text(popup().getContentView(), R.id.name_tv));
    }

    @Test
    public void qrCodeIsTheSizeTurnedByFortyFiveDegrees() {
        Bitmap logo = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        Bitmap code = QrCodeGenerator.generateQrCode("SW1-1765872000000-ab12", 400, logo, 0);
        // 400 * sqrt(2) = 565.7: the bounding box of the square turned by 45 degrees. Only the
        // height: Robolectric's legacy Matrix.mapRect maps two corners, so the width comes out 0.
        assertEquals(566, code.getHeight());

        // long content at a small size: the matrix is wider than the size, and so is the picture
        Bitmap wide = QrCodeGenerator.generateQrCode(new String(new char[1000]).replace('\0', 'A'), 100, logo, 0);
        // 100 * sqrt(2) = 141.4, so a height above 142 shows the code matrix was wider than the
        // requested 100 before the turn.
        assertTrue(wide.getHeight() > 142);
    }
}
