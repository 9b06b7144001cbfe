/*
 * Tests paying through PayConfirmationActivity for a phone whose unpaid order comes from the
 * server's data file. The first test reads the totals on the unpaid-order screen, follows its
 * started intent to the pay screen and submits with Alipay. The second test builds the pay screen
 * from a hand-made intent. It checks the toast for a missing WeChat app and the server's refusal
 * of an order number it does not know.
 */
package com.tornetra.aoying.storewood;

import android.content.Intent;
import android.widget.ListView;

import com.tornetra.aoying.storewood.ui.cart.PayConfirmationActivity;
import com.tornetra.aoying.storewood.ui.my.order.NotPayOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Paying an order with PayConfirmationActivity, from the unpaid-order screen. The payment
 * SDKs run for real: no WeChat app, and Alipay's PayTask answers at once with 5000 without paying.
 */
public class PayTest extends ShopTestBase {

    @Test
    public void unpaidOrderIsPaidWithAlipay() {
        registerAndLogin("13800138000", "123456");
        NotPayOrderActivity order = Robolectric.buildActivity(NotPayOrderActivity.class).setup().get();
        // The order arrives asynchronously, so the count label is polled before anything else on
        // the screen is read.
        waitFor(() -> text(order, R.id.goods_number_tv).equals("共9件商品"));
        assertEquals("¥65.30", text(order, R.id.total_price_tv));
        assertEquals(3, ((ListView) order.findViewById(R.id.lv)).getAdapter().getCount());

        order.findViewById(R.id.pay).performClick();
        // The pay button's start comes after asynchronous work. peekNextStartedActivity polls
        // without consuming the intent, and nextStarted then takes it.
        waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        Intent payIntent = nextStarted();
        assertEquals(PayConfirmationActivity.class.getName(), payIntent.getComponent().getClassName());
        assertEquals("SW20261216000001", payIntent.getStringExtra("OrderNo"));

        PayConfirmationActivity pay = Robolectric.buildActivity(PayConfirmationActivity.class, payIntent).setup().get();
        assertEquals("¥65.30", text(pay, R.id.activity_pay_confirmation_money_tv));
        // The goods line puts a space after every name-and-count pair, the last one included.
        assertEquals("矿泉水x4 全麦面包x2 鲜牛奶x3 ", text(pay, R.id.activity_pay_confirmation_cabinet_tv));
        pay.findViewById(R.id.activity_pay_confirmation_alipay_rbtn).performClick();
        pay.findViewById(R.id.activity_pay_confirmation_pay_tv).performClick();
        // The server accepts the order and amount (else its message shows) and Alipay's PayTask
        // gets its signed order string; PayTask answers 5000 without paying, and the screen stays.
        waitFor(() -> "重复请求".equals(lastToast()));
        // With PayTask answering 5000, no success path runs, so the pay screen neither finishes
        // nor starts another screen.
        assertFalse(pay.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void payStopsWithoutWeChatAndForAnUnknownOrder() {
        registerAndLogin("13800138000", "123456");
        // These extras are built by hand, so this test never passes through the order screen.
        Intent intent = new Intent().putExtra("money", 58.3).putExtra("OrderNo", "SW20261216000001").putExtra("couponId", "C5");
        PayConfirmationActivity pay = Robolectric.buildActivity(PayConfirmationActivity.class, intent).setup().get();
        pay.findViewById(R.id.activity_pay_confirmation_wechat_rbtn).performClick();
        pay.findViewById(R.id.activity_pay_confirmation_pay_tv).performClick();
        // This is checked at once, with no wait, because the missing-app check shows its toast
        // before any request is made.
        assertEquals("您尚未安装微信", lastToast());

        PayConfirmationActivity unknown = Robolectric.buildActivity(PayConfirmationActivity.class,
                intent.putExtra("OrderNo", "SW-NONE")).setup().get();
        unknown.findViewById(R.id.activity_pay_confirmation_alipay_radio_btn).performClick();
        unknown.findViewById(R.id.activity_pay_confirmation_pay_tv).performClick();
        // Unlike the WeChat case, this needs the server's answer, so the toast is polled.
        waitFor(() -> "订单不存在".equals(lastToast()));
    }
}
