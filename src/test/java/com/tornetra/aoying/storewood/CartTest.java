/*
 * Robolectric tests of the cart tab in its three states, empty, waiting in store and open order,
 * and of the coupon thresholds at pay time. openCart opens the home screen on the cart tab and
 * waits until one of the three states shows; chooseCoupon taps pay and a coupon's action in the
 * dialog. Tests give an account its store section with putStore and read started activities with
 * nextStarted.
 */
package com.tornetra.aoying.storewood;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.tornetra.aoying.storewood.entity.UnpayOrderByUser;
import com.tornetra.aoying.storewood.ui.cart.CartGoodsAdapter;
import com.tornetra.aoying.storewood.ui.cart.PayConfirmationActivity;
import com.tornetra.aoying.storewood.ui.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart and its rules: the three states and the coupon thresholds. */
public class CartTest extends ShopTestBase {

    /** A store section whose open order is one item at the given price, with coupons of 5 and 10. */
    private static String orderOf(String price) {
        // The price goes into both the order number and the single item: "49.9" gives order
        // SW3-49.9 with one item at 49.9. The coupon of 5 is listed first and the coupon of 10
        // second.
        return "{\"unpaidOrder\": {\"orderNo\": \"SW3-" + price + "\", \"orderList\": [{\"productName\": \"礼盒\", \"price\": "
                + price + ", \"quantity\": 1}]}, \"coupons\": [{\"id\": \"C5\", \"name\": \"满50减5元\", \"value\": 5},"
                + " {\"id\": \"C10\", \"name\": \"满100减10元\", \"value\": 10}]}";
    }

    private static boolean shown(HomeActivity home, int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The footer under the rows, shown only with an order. */
    private static View footer(HomeActivity home) {
        // The footer is taken as the parent of the order number view.
        return (View) home.findViewById(R.id.order_no_tv).getParent();
    }

    private static HomeActivity openCart() {
        // The cart loads after the tab tap, so the looper is idled and the test waits for the
        // empty image, the standby image or a visible footer.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.activity_home_cart_rb).performClick();
        shadowOf(home.getMainLooper()).idle();
        waitFor(() -> shown(home, R.id.image_view_iv) || shown(home, R.id.standing_by)
                || footer(home).getVisibility() == View.VISIBLE);
        return home;
    }

    /** Taps pay, waits for the coupon list and taps the given action of the coupon at the position. */
    private static AlertDialog chooseCoupon(HomeActivity home, int position, int action) {
        home.findViewById(R.id.pay).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView coupons = dialog.findViewById(R.id.recyclerView);
        // The coupon rows load after the dialog opens; both must be there before position 0 (five)
        // or 1 (ten) is tapped.
        waitFor(() -> coupons.getChildCount() == 2);
        coupons.getChildAt(position).findViewById(action).performClick();
        // Runs the work the coupon tap posted, such as the rule dialog or the start of the pay
        // screen.
        shadowOf(home.getMainLooper()).idle();
        return dialog;
    }

    private static String latestDialogMessage() {
        // After a refused coupon the latest dialog is the one with the rule message.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void cartShowsOrderDialsHelpAndPaysWithCoupon() {
        // This account already has an open order, so the cart opens with its footer and rows.
        registerAndLogin("13800138000", "123456");
        HomeActivity home = openCart();
        assertEquals("订单编号：SW20261216000001", text(home, R.id.order_no_tv));
        assertEquals("共9件商品", text(home, R.id.fragment_cart_goods_number_tv));
        assertEquals("¥63.30", text(home, R.id.fragment_cart_total_price_tv));
        assertEquals("您的购物时长为:12分34秒", text(home, R.id.shopping_time_tv));
        // in the machine's time zone
        assertTrue(text(home, R.id.time_tv).matches("购物时间：\\d\\d:\\d\\d:00-\\d\\d:\\d\\d:34"));
        ListView rows = home.findViewById(R.id.fragment_cart_lv);
        // One adapter entry is not a product row, so the count less one gives the three products.
        assertEquals(3, rows.getAdapter().getCount() - 1);
        assertEquals("矿泉水", text(rows.getChildAt(0), R.id.item_goods_name_tv));

        home.findViewById(R.id.help_tv).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The help link opens the dialler with the number filled in, not a direct call.
        assertEquals("tel:02000000000", dial.getDataString());

        chooseCoupon(home, 0, R.id.item_five_action);
        Intent pay = nextStarted();
        assertEquals(PayConfirmationActivity.class.getName(), pay.getComponent().getClassName());
        // The 63.30 total less the coupon of 5 gives 58.3.
        assertEquals(58.3, pay.getDoubleExtra("money", 0), 0.001);
        assertEquals("SW20261216000001", pay.getStringExtra("OrderNo"));
        assertEquals("C5", pay.getStringExtra("couponId"));
        // The name ends with a space after each item, here the one item "矿泉水x4".
        assertEquals("矿泉水x4 ", pay.getStringExtra("name"));
    }

    @Test
    public void cartShowsEmptyThenStandbyAfterPullToRefresh() throws Exception {
        // A new account with no store section opens on the empty state.
        registerAndLogin("13900030010", "123456");
        HomeActivity home = openCart();
        assertTrue(shown(home, R.id.image_view_iv) && shown(home, R.id.go_buy));
        assertFalse(shown(home, R.id.standing_by));

        // The account is now in the store with no order, which the reload should show as standby.
        putStore("13900030010", "{\"inStore\": true}");
        SwipeRefreshLayout refresh = home.findViewById(R.id.fragment_cart_refresh_layout);
        long now = SystemClock.uptimeMillis();
        // A drag from y 10 to 600 in 40px steps and a release is far enough to start the refresh.
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 600; y += 40) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(refresh.isRefreshing());
        // The layout calls its listener when the spinner's animation ends, which needs drawn
        // frames; Robolectric draws none, so the test makes that call.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The reload is async, so the test waits for the standby view.
        waitFor(() -> shown(home, R.id.standing_by));
        assertTrue(shown(home, R.id.image_view_standing));
        assertFalse(shown(home, R.id.image_view_iv) || shown(home, R.id.go_buy));

        // an order that lists no products has no rows
        CartGoodsAdapter rows = new CartGoodsAdapter(home);
        // An order without an orderList gives no rows instead of failing.
        rows.setOrders(Collections.singletonList(new Gson().fromJson("{\"orderNo\": \"SW3-0\"}", UnpayOrderByUser.class)));
        assertEquals(0, rows.getCount());
    }

    @Test
    public void couponsNeedFiftyOrHundredInTheCart() throws Exception {
        registerAndLogin("13900030011", "123456");
        // 49.9 is below the 50 threshold of the five coupon.
        putStore("13900030011", orderOf("49.9"));
        HomeActivity home = openCart();
        AlertDialog couponDialog = chooseCoupon(home, 0, R.id.item_five_action);
        assertEquals("满50元可用", latestDialogMessage());
        // A refused coupon starts no pay screen.
        assertNull(nextStarted());
        // without a coupon: the cart is reloaded and paid in full
        couponDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent full = nextStarted();
        assertEquals(49.9, full.getDoubleExtra("money", 0), 0.001);
        assertEquals("SW3-49.9", full.getStringExtra("OrderNo"));

        putStore("13900030011", orderOf("50"));
        home.findViewById(R.id.activity_home_cart_rb).performClick();
        // The reload is async, so the test waits until the new order number shows.
        waitFor(() -> text(home, R.id.order_no_tv).equals("订单编号：SW3-50"));
        chooseCoupon(home, 1, R.id.item_ten_action);
        // 50 meets the five coupon but not the 100 threshold of the ten.
        assertEquals("满100元可用", latestDialogMessage());
        assertNull(nextStarted());
        chooseCoupon(home, 0, R.id.item_five_action);
        // 50 less 5 gives 45.
        assertEquals(45.0, nextStarted().getDoubleExtra("money", 0), 0.001);

        putStore("13900030011", orderOf("100"));
        home.findViewById(R.id.activity_home_cart_rb).performClick();
        waitFor(() -> text(home, R.id.order_no_tv).equals("订单编号：SW3-100"));
        chooseCoupon(home, 1, R.id.item_ten_action);
        // 100 reaches the ten coupon's threshold: 100 less 10 gives 90.
        assertEquals(90.0, nextStarted().getDoubleExtra("money", 0), 0.001);
    }
}
