/*
 * Robolectric tests of the home screen's discovery, category and about tabs, and of
 * DiscoveryNavigator. openTab logs in, builds the home screen, taps a tab and returns the fragment
 * in the content frame; it also keeps the activity in the home field for later steps. callJs calls
 * a page's JavaScript bridge methods as the page's script would.
 */
package com.tornetra.aoying.storewood;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.tornetra.aoying.storewood.event.DiscoveryNavigator;
import com.tornetra.aoying.storewood.manager.UserSession;
import com.tornetra.aoying.storewood.ui.about.AboutFragment;
import com.tornetra.aoying.storewood.ui.discovery.DiscoveryFragment;
import com.tornetra.aoying.storewood.ui.discovery.DiscoveryTabsFragment;
import com.tornetra.aoying.storewood.ui.home.HomeActivity;
import com.tornetra.aoying.storewood.ui.home.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The discovery, category and about tabs of the home screen, and DiscoveryNavigator opening the discovery page. */
public class DiscoveryTest extends ShopTestBase {

    /**
     * Set by openTab or by the navigator test, then used for later taps and fragment transactions.
     */
    private HomeActivity home;

    /** Logs in, opens the home screen and taps the given tab; returns the fragment it shows. */
    private Fragment openTab(String phone, int radioId) {
        registerAndLogin(phone, "123456");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(radioId).performClick();
        // The tab switch is posted, so the looper is idled before the fragment is looked up.
        shadowOf(getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.activity_home_fl);
    }

    private static void callJs(Object bridge, String method) throws Exception {
        // The bridge method takes no arguments and is called by reflection.
        Method m = bridge.getClass().getMethod(method);
        m.setAccessible(true);
        m.invoke(bridge);
        // Bridge methods post their UI work, so the looper is idled before the result is checked.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void discoveryPageSharesAndOpensWebShop() throws Exception {
        Fragment page = openTab("13900040101", R.id.activity_home_discovery_rb);
        assertTrue(page instanceof DiscoveryFragment);
        WebView webView = (WebView) page.getView().findViewById(R.id.web_view);
        // The shop page URL carries the session token as a query parameter.
        assertEquals("https://www.shop.example/shopUser/index.html?token=" + UserSession.getToken(),
                shadowOf(webView).getLastLoadedUrl());

        callJs(shadowOf(webView).getJavascriptInterface("webViewObj"), "androidShare");
        // The share is expected to fail in the test; the toast text is the failure message of the
        // assertion.
        assertTrue(lastToast(), lastToast().startsWith("分享失败"));
        callJs(shadowOf(webView).getJavascriptInterface("webViewObjMoment"), "androidShareMoments");
        assertTrue(lastToast(), lastToast().startsWith("分享失败"));
        callJs(shadowOf(webView).getJavascriptInterface("webViewObjMoment"), "order");
        // The order call opens FindWebViewActivity.
        assertEquals(FindWebViewActivity.class.getName(), nextStarted().getComponent().getClassName());

        // the page's message receiver goes with it when another tab is chosen
        Intent message = new Intent("com.tornetra.aoying.storewood.MESSAGE_RECEIVED_ACTION");
        // sendBroadcast returns true only if a receiver matched, so this proves the page
        // registered one.
        assertTrue(LocalBroadcastManager.getInstance(home).sendBroadcast(message));
        home.findViewById(R.id.activity_home_cart_rb).performClick();
        shadowOf(getMainLooper()).idle();
        // After switching to the cart tab no receiver matches any more.
        assertFalse(LocalBroadcastManager.getInstance(home).sendBroadcast(message));
    }

    @Test
    public void categoryTabsShowSixPages() {
        Fragment page = openTab("13900040102", R.id.activity_home_discovery_rb1);
        assertTrue(page instanceof DiscoveryTabsFragment);
        TabLayout tabs = (TabLayout) page.getView().findViewById(R.id.tabLayout);
        ViewPager pager = (ViewPager) page.getView().findViewById(R.id.viewPager);
        String[] titles = {"推荐", "早餐", "午餐", "晚餐", "零食", "甜品"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        // Selecting the sixth tab must move the pager to page 5.
        tabs.getTabAt(5).select();
        shadowOf(getMainLooper()).idle();
        assertEquals(5, pager.getCurrentItem());
        // instantiateItem returns the fragment of page 5, whose text says there is no dessert
        // content.
        Fragment shown = (Fragment) pager.getAdapter().instantiateItem(pager, 5);
        assertEquals("暂无甜品内容", text(shown.getView(), R.id.fragment_category_tv));

        // the view is made again, as on a return from the back stack: still six pages
        home.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        assertEquals(titles.length, ((ViewPager) page.getView().findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void aboutTabLoadsAboutPage() {
        Fragment page = openTab("13900040103", R.id.activity_home_about_rb);
        assertTrue(page instanceof AboutFragment);
        WebView webView = (WebView) page.getView().findViewById(R.id.web_view);
        // The about page is loaded from this fixed URL, with no token added.
        assertEquals("http://dev.app.example:8001/vue/about.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void navigatorOpensHomeOnDiscoveryPage() {
        registerAndLogin("13900040104", "123456");
        // Opening discovery with "1" starts the home screen with the message extra "business".
        new DiscoveryNavigator().openDiscovery(RuntimeEnvironment.getApplication(), "1");
        Intent intent = nextStarted();
        assertEquals("business", intent.getStringExtra("message"));
        // The home screen built from that intent must start on the discovery tab.
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        assertTrue(((RadioButton) home.findViewById(R.id.activity_home_discovery_rb)).isChecked());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.activity_home_fl) instanceof DiscoveryFragment);
        // the discovery page alone, as a tap on its tab leaves it
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof HomeFragment);
        }
    }
}
