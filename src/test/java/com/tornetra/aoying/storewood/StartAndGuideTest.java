/*
 * Drives the app's start sequence under Robolectric and checks where it leads. launch() builds
 * LauncherActivity, advances the main looper clock to just under 3 s and then to 3 s, and returns
 * the intent the splash starts once it finishes. A first start leads to GuideActivity. After
 * AppManager.hasUpgraded has been called once for the current version, launch leads to
 * RegisterActivity, or to HomeActivity once a user is logged in. The remaining tests check that
 * hasUpgraded answers true once per version code and walk the guide's pages.
 */
package com.tornetra.aoying.storewood;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tornetra.aoying.storewood.app.StoreWoodApp;
import com.tornetra.aoying.storewood.manager.AppManager;
import com.tornetra.aoying.storewood.ui.guide.GuideActivity;
import com.tornetra.aoying.storewood.ui.guide.LauncherActivity;
import com.tornetra.aoying.storewood.ui.home.HomeActivity;
import com.tornetra.aoying.storewood.ui.register.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start (splash) and the guide, and AppManager.hasUpgraded. */
public class StartAndGuideTest extends ShopTestBase {

    /** Taps the launcher icon and waits out the splash; returns the screen it opens. */
    private static Intent launch() {
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Splitting the 3000 ms into 2900 + 100 pins the splash delay to that window: nothing may
        // start before 2900 ms, and the splash must finish by 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        return nextStarted();
    }

    @Test
    public void firstStartShowsSplashThenGuide() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof StoreWoodApp);
        assertEquals(GuideActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void laterStartsOpenRegisterOrHomeForLoggedInUser() {
        // Called only for its side effect. As hasUpgradedOncePerUpgrade shows, the first call for
        // a version code returns true and later calls return false, so the launch below no longer
        // leads to the guide.
        AppManager.hasUpgraded(); // the guide was shown on an earlier start of this version
        assertEquals(RegisterActivity.class.getName(), launch().getComponent().getClassName());
        registerAndLogin("13900010010", "123456");
        // The same launch path now reaches HomeActivity only because registerAndLogin left a
        // logged-in user.
        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void hasUpgradedOncePerUpgrade() {
        // With version code n the answers are true, then false; with n + 1 they are true, then
        // false again.
        assertTrue(AppManager.hasUpgraded());
        assertFalse(AppManager.hasUpgraded());
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Editing Robolectric's internal package info changes the version code the package manager
        // reports, which imitates an upgrade without a reinstall.
        info.versionCode = info.versionCode + 1;
        assertTrue(AppManager.hasUpgraded());
        assertFalse(AppManager.hasUpgraded());
    }

    @Test
    public void guideStartButtonOnLastPageOpensRegister() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        View start = guide.findViewById(R.id.guide_btn);
        View points = guide.findViewById(R.id.activity_guide_ll);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // Runs pending main-looper work so the visibility checks see the state after the page
        // change.
        shadowOf(Looper.getMainLooper()).idle();
        // On the middle page (index 1 of 3), the start button is hidden and the dots row is shown;
        // on the last page (index 2), the two swap.
        assertEquals(View.GONE, start.getVisibility());
        assertEquals(View.VISIBLE, points.getVisibility());
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.GONE, points.getVisibility());
        start.performClick();
        assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Tapping start both opens RegisterActivity and finishes the guide, so the guide is not
        // left behind on the back stack.
        assertTrue(guide.isFinishing());
    }
}
