/*
 * Covers screens reached from the My tab, plus two formatting helpers. Screens are built directly
 * with Robolectric, and results are read from the latest alert dialog, toasts, started intents, or
 * list rows laid out by the row helper. The about test injects a remote VersionBean through
 * reflection, grants the storage permission and installs the downloads package, then counts
 * DownloadManager requests. CacheUtils.formatSize and DateUtils.formatDuration are checked at
 * their unit boundaries with plain values.
 */
package com.tornetra.aoying.storewood;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tornetra.aoying.storewood.entity.VersionBean;
import com.tornetra.aoying.storewood.ui.my.about.AboutActivity;
import com.tornetra.aoying.storewood.ui.my.coupon.listener.CouponIdActivity;
import com.tornetra.aoying.storewood.ui.my.goods.GoodsActivity;
import com.tornetra.aoying.storewood.ui.my.help.HelpActivity;
import com.tornetra.aoying.storewood.ui.my.myservice.MyServiceActivity;
import com.tornetra.aoying.storewood.ui.register.ServerceAgreenmentActivity;
import com.tornetra.aoying.storewood.util.CacheUtils;
import com.tornetra.aoying.storewood.util.DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about, service chat, help, purchased goods and coupons screens, and the size and duration formats. */
public class MoreScreensTest extends ShopTestBase {

    /**
     * Message text of the most recent AlertDialog; each version click opens a new dialog, so the
     * latest one holds the current answer.
     */
    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Waits until the list shows the given number of rows and returns the row at the index. */
    private static View row(RecyclerView list, int count, int index) {
        // The adapter fills after an asynchronous load; polling its count avoids racing it.
        waitFor(() -> list.getAdapter().getItemCount() == count);
        // RecyclerView creates child views only during layout, so without measure and layout
        // getChildAt would return null; 1080 x 1920 leaves room for the rows the tests read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(index);
    }

    @Test
    public void aboutOpensAgreementAndChecksVersion() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.activity_about_service_agreement_rbtn).performClick();
        assertEquals(ServerceAgreenmentActivity.class.getName(), nextStarted().getComponent().getClassName());
        about.findViewById(R.id.activity_about_version_rbtn).performClick();
        // With no version data set, the check reports the app as up to date.
        assertEquals("当前已是最新版本", dialogMessage());

        // The app has no source of version data yet; a version as that source would give it,
        // compared with the installed 1.0.0 part by part.
        VersionBean remote = new VersionBean();
        remote.setCurrent_version("0.9.9.9");
        remote.setDown_load_url("http://dl.example/storewood.apk");
        // versionBean is private, so reflection sets it; the same object is then edited between
        // clicks.
        Field field = AboutActivity.class.getDeclaredField("versionBean");
        field.setAccessible(true);
        field.set(about, remote);
        about.findViewById(R.id.activity_about_version_rbtn).performClick();
        assertEquals("当前已是最新版本", dialogMessage());
        // 1.1 against 1.0.0: first parts equal, second part 1 above 0, so an update is offered.
        remote.setCurrent_version("1.1");
        // The permission and the downloads package are set up before the click, so the update runs
        // with both present.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo downloadsProvider = new PackageInfo();   // the system's download manager, as on a device
        downloadsProvider.packageName = "com.android.providers.downloads";
        downloadsProvider.applicationInfo = new ApplicationInfo();
        downloadsProvider.applicationInfo.packageName = downloadsProvider.packageName;
        shadowOf(about.getPackageManager()).installPackage(downloadsProvider);
        about.findViewById(R.id.activity_about_version_rbtn).performClick();
        assertEquals("发现新版本，是否立即更新？", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        DownloadManager downloads = (DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE);
        // One positive click enqueues exactly one download.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("正在下载最新版本", lastToast());
    }

    @Test
    public void serviceChatAppendsSentMessage() {
        MyServiceActivity service = Robolectric.buildActivity(MyServiceActivity.class).setup().get();
        ListView list = service.findViewById(R.id.activity_my_service_lv);
        EditText input = service.findViewById(R.id.activity_my_service_edt);
        TextView send = service.findViewById(R.id.activity_my_service_send_tv);
        // Baseline count, so the new row's position and the +1 hold whatever the chat starts with.
        int count = list.getAdapter().getCount();
        input.setText("有优惠券吗");
        assertTrue(send.isEnabled());
        send.performClick();
        assertEquals(count + 1, list.getAdapter().getCount());
        // The sent message is the row at the old count, built with the right-hand item layout.
        View sent = list.getAdapter().getView(count, null, list);
        assertEquals("有优惠券吗", text(sent, R.id.item_service_right_tv));
        assertEquals("", input.getText().toString());
        // With the field cleared, send is disabled again while the input stays usable.
        assertFalse(send.isEnabled());
        assertTrue(input.isEnabled());
    }

    @Test
    public void helpShowsItsText() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The layout's root is the first child of the content frame; the help text is its second
        // child.
        ViewGroup root = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) root.getChildAt(1)).getText().toString().startsWith("1. 在首页出示二维码"));
    }

    @Test
    public void purchasedGoodsListsOrderHistory() {
        registerAndLogin("13800138000", "123456");
        GoodsActivity goods = Robolectric.buildActivity(GoodsActivity.class).setup().get();
        // The preloaded account 13800138000 is expected to have exactly one past order.
        View order = row((RecyclerView) goods.findViewById(R.id.recyclerView), 1, 0);
        assertEquals(View.GONE, goods.findViewById(R.id.activity_goods_empty_tv).getVisibility());
        assertEquals("订单号：SW20261201000007", text(order, R.id.item_goods_order_no_tv));
        // One line per product with its quantity.
        assertEquals("苹果 × 2\n酸奶 × 1", text(order, R.id.item_goods_order_goods_tv));
        assertEquals("¥17.00", text(order, R.id.item_goods_order_sum_tv));
    }

    @Test
    public void couponsListsUserCoupons() {
        registerAndLogin("13800138000", "123456");
        CouponIdActivity coupons = Robolectric.buildActivity(CouponIdActivity.class).setup().get();
        RecyclerView list = coupons.findViewById(R.id.recyclerView);
        // row waits for both coupons and lays the list out, so the second child is ready without
        // another wait.
        View five = row(list, 2, 0);
        View ten = list.getChildAt(1);
        assertEquals(View.GONE, coupons.findViewById(R.id.activity_coupon_id_empty_tv).getVisibility());
        assertEquals("满50减5元", text(five, R.id.item_coupon_name_tv));
        assertEquals("¥5.00", text(five, R.id.item_coupon_value_tv));
        // Each coupon row shows only the action that matches its value.
        assertEquals(View.VISIBLE, five.findViewById(R.id.item_five_action).getVisibility());
        assertEquals(View.GONE, five.findViewById(R.id.item_ten_action).getVisibility());
        assertEquals("满100减10元", text(ten, R.id.item_coupon_name_tv));
        assertEquals(View.VISIBLE, ten.findViewById(R.id.item_ten_action).getVisibility());
        assertEquals(View.GONE, ten.findViewById(R.id.item_five_action).getVisibility());
    }

    @Test
    public void formatSizeUnitBoundaries() {
        // Below 1024 bytes the size is shown in MB, so 1023 bytes reads 0.00MB.
        assertEquals("0.00MB", CacheUtils.formatSize(1023));
        assertEquals("1.00KB", CacheUtils.formatSize(1024));
        assertEquals("1.50KB", CacheUtils.formatSize(1536));
        // 1048575 / 1024 = 1023.999, which rounds to 1024.00 at two places and stays in KB.
        assertEquals("1024.00KB", CacheUtils.formatSize(1024 * 1024 - 1));
        assertEquals("1.00MB", CacheUtils.formatSize(1024 * 1024));
        assertEquals("1.00GB", CacheUtils.formatSize(1024.0 * 1024 * 1024));
        assertEquals("1.00TB", CacheUtils.formatSize(1024.0 * 1024 * 1024 * 1024));
    }

    @Test
    public void formatDurationHoursOnlyWhenPresent() {
        // Milliseconds are cut to whole seconds: 999 ms gives 0 seconds.
        assertEquals("0分0秒", DateUtils.formatDuration(999));
        assertEquals("1分0秒", DateUtils.formatDuration(60000));
        assertEquals("59分59秒", DateUtils.formatDuration(3599999));
        // The hour part appears only from 3600000 ms on.
        assertEquals("1时0分0秒", DateUtils.formatDuration(3600000));
        // 90061000 = 25 x 3600000 + 60000 + 1000; hours do not wrap at 24.
        assertEquals("25时1分1秒", DateUtils.formatDuration(90061000));
    }
}
