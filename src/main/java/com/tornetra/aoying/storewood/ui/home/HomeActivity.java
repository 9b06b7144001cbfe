/*
 * Hosts the main tabbed screen: radio buttons swap a single fragment in the content frame, and
 * EventBus events switch tabs, log out or close the screen. Every switch runs detachFragments,
 * which begins fragmentTransaction and removes whichever tab fragments are added, then
 * showFragment, which adds the chosen fragment and commits that same transaction. The two must
 * always be called as a pair and in that order. currentFragment steers the Back key to the tab
 * most recently created. Without a logged-in session the activity finishes before building any UI.
 */
package com.tornetra.aoying.storewood.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.base.TransparentStatusBarCompatActivity;
import com.tornetra.aoying.storewood.entity.Push;
import com.tornetra.aoying.storewood.event.HomeTabSelectedEvent;
import com.tornetra.aoying.storewood.event.LogoutEvent;
import com.tornetra.aoying.storewood.event.PushMessageEvent;
import com.tornetra.aoying.storewood.event.SettingNewPasswordEvent;
import com.tornetra.aoying.storewood.event.GoToPayEvent;
import com.tornetra.aoying.storewood.manager.JPushManager;
import com.tornetra.aoying.storewood.manager.UserSession;
import com.tornetra.aoying.storewood.ui.about.AboutFragment;
import com.tornetra.aoying.storewood.ui.cart.CartFragment;
import com.tornetra.aoying.storewood.ui.discovery.DiscoveryFragment;
import com.tornetra.aoying.storewood.ui.discovery.DiscoveryTabsFragment;
import com.tornetra.aoying.storewood.ui.my.MyFragment;
import com.tornetra.aoying.storewood.ui.register.RegisterActivity;
import com.tornetra.aoying.storewood.util.AppPrefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends TransparentStatusBarCompatActivity implements View.OnClickListener {

    private FrameLayout contentLayout;
    private RadioButton homeRadio, cartRadio, myRadio;

    private FragmentManager fragmentManager;
    /**
     * Shared state: detachFragments begins it and showFragment adds to and commits it, and it is
     * replaced on every tab switch.
     */
    private FragmentTransaction fragmentTransaction;

    private HomeFragment homeFragment;
    private CartFragment cartFragment;
    private MyFragment myFragment;
    /**
     * Set only when a tab fragment is newly created in onClick, onResume or onGoToPayEvent. The
     * home fragment made in onCreate does not set it, so it stays null until the first switch.
     */
    private Fragment currentFragment;
    private RadioButton discoveryRadio, discoveryPageRadio;
    private RadioButton aboutRadio;
    private AboutFragment aboutFragment;
    private DiscoveryTabsFragment discoveryPageFragment;
    private DiscoveryFragment discoveryFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When finish() is called inside onCreate, Android goes straight to onDestroy without
        // onStart or onResume, so none of the views or the EventBus registration below are set up.
        if (!UserSession.isLoggedIn()) {
            finish();
        } else {
            // JPush is initialised only when JPushManager reports it is not yet initialised, and
            // push is resumed if it was stopped, each time a logged-in home screen is created.
            if (!JPushManager.isInited()) {
                JPushManager.init(getApplicationContext());
            }

            if (JPushManager.isPushStopped()) {
                JPushManager.resumePush();
            }

            setContentView(R.layout.activity_home);

            // Binds the discovery, discovery-tabs and about radios; onGoToPayEvent later unchecks
            // all six radios, so each must be bound here.
            initTabRadios();
            contentLayout = findViewById(R.id.activity_home_fl);
            homeRadio = findViewById(R.id.activity_home_home_rb);
            cartRadio = findViewById(R.id.activity_home_cart_rb);
            myRadio = findViewById(R.id.activity_home_my_rb);

            homeRadio.setOnClickListener(this);
            cartRadio.setOnClickListener(this);
            myRadio.setOnClickListener(this);

            fragmentManager = getSupportFragmentManager();

            // homeFragment is still null on a fresh instance, so this call only begins the
            // transaction that the new home fragment is added to.
            detachFragments();
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
            }
            showFragment(homeFragment);

            EventBus.getDefault().register(this);
            // DiscoveryNavigator.openDiscovery asks for the discovery tab. The home fragment's add
            // runs first, so that the tab's detachFragments sees it added and removes it.
            if ("business".equals(getIntent().getStringExtra("message"))) {
                fragmentManager.executePendingTransactions();
                // performClick both checks the discovery radio and runs onClick with its id, which
                // removes the home fragment and adds a new DiscoveryFragment.
                discoveryRadio.performClick();
            }
        }
    }

    /**
     * Precondition: detachFragments has just begun fragmentTransaction and nothing has committed
     * it yet. The commit also runs while the screen is stopped, when a go-to-pay event arrives.
     */
    private void showFragment(Fragment fragment) {
        // The previous tab was removed in this same transaction, so after the commit the frame
        // holds only this fragment.
        fragmentTransaction.add(R.id.activity_home_fl, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    // Begins a new transaction and removes every tab fragment that is currently added
    private void detachFragments() {
        fragmentTransaction = fragmentManager.beginTransaction();

        // Each removed fragment's field is nulled so the next selection of that tab creates a
        // fresh instance; a fragment that is held but not added keeps its field.
        if (homeFragment != null && homeFragment.isAdded()) {
            fragmentTransaction.remove(homeFragment);
            homeFragment = null;
        }
        if (cartFragment != null && cartFragment.isAdded()) {
            fragmentTransaction.remove(cartFragment);
            cartFragment = null;
        }
        if (myFragment != null && myFragment.isAdded()) {
            fragmentTransaction.remove(myFragment);
            myFragment = null;
        }
        if (aboutFragment != null && aboutFragment.isAdded()) {
            fragmentTransaction.remove(aboutFragment);
            aboutFragment = null;
        }
        if (discoveryFragment != null && discoveryFragment.isAdded()) {
            fragmentTransaction.remove(discoveryFragment);
            discoveryFragment = null;
        }
        if (discoveryPageFragment != null && discoveryPageFragment.isAdded()) {
            fragmentTransaction.remove(discoveryPageFragment);
            discoveryPageFragment = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Every case follows the same pattern. Example: while on the cart tab, tapping home
        // removes cartFragment and nulls it. homeFragment is null from its own earlier removal, so
        // a new HomeFragment is created, becomes currentFragment and is added.
        switch (v.getId()) {
            case R.id.activity_home_about_rb:
                detachFragments();
                if (aboutFragment == null) {
                    aboutFragment = new AboutFragment();
                    currentFragment = aboutFragment;
                }
                showFragment(aboutFragment);
                break;
            case R.id.activity_home_cart_rb:
                detachFragments();
                if (cartFragment == null) {
                    cartFragment = new CartFragment();
                    currentFragment = cartFragment;
                }
                showFragment(cartFragment);
                break;
            case R.id.activity_home_discovery_rb:
                detachFragments();
                if (discoveryFragment == null) {
                    discoveryFragment = new DiscoveryFragment();
                    currentFragment = discoveryFragment;
                }
                showFragment(discoveryFragment);
                break;
            case R.id.activity_home_discovery_rb1:
                detachFragments();
                if (discoveryPageFragment == null) {
                    discoveryPageFragment = new DiscoveryTabsFragment();
                    currentFragment = discoveryPageFragment;
                }
                showFragment(discoveryPageFragment);
                break;
            case R.id.activity_home_home_rb:
                detachFragments();
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    currentFragment = homeFragment;
                }
                showFragment(homeFragment);
                // commitAllowingStateLoss only schedules the transaction, so this event is posted
                // before the new HomeFragment is attached.
                EventBus.getDefault().post(new HomeTabSelectedEvent());
                break;
            case R.id.activity_home_my_rb:
                detachFragments();
                if (myFragment == null) {
                    myFragment = new MyFragment();
                    currentFragment = myFragment;
                }
                showFragment(myFragment);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When AppPrefs reports the flag, the screen switches to the My tab on resume. setChecked
        // does not fire onClick, so the fragment swap is done here directly. Clearing the flag
        // afterwards makes the redirect happen once per flag.
        if (AppPrefs.hasNoPay()) {
            cartRadio.setChecked(false);
            myRadio.setChecked(true);
            detachFragments();
            if (myFragment == null) {
                myFragment = new MyFragment();
                currentFragment = myFragment;
            }
            showFragment(myFragment);
            AppPrefs.clearNoPay();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is passed to the current fragment for the discovery, discovery-tabs, about and cart
        // tabs and consumed; for home, My or a null currentFragment it falls through to the
        // default Activity handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (currentFragment instanceof DiscoveryFragment) {
                DiscoveryFragment fragment = (DiscoveryFragment) currentFragment;
                fragment.goBackOrFinish();
                return true;
            } else if (currentFragment instanceof DiscoveryTabsFragment) {
                DiscoveryTabsFragment fragment = (DiscoveryTabsFragment) currentFragment;
                fragment.navigateBack();
                return true;
            } else if (currentFragment instanceof AboutFragment) {
                AboutFragment fragment = (AboutFragment) currentFragment;
                fragment.goBackOrFinish();
                return true;
            } else if (currentFragment instanceof CartFragment) {
                CartFragment fragment = (CartFragment) currentFragment;
                fragment.handleBackPress();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * ThreadMode.MAIN delivers these events on the UI thread, so the handlers may touch views and
     * fragments directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent event) {
        // This startActivity overload takes a Class and is inherited from the base activity chain;
        // the home screen closes after opening registration.
        startActivity(RegisterActivity.class);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoToPayEvent(GoToPayEvent event) {
        // setChecked does not trigger onClick, so all six radios are set by hand to show cart as
        // selected, and the cart fragment is swapped in below.
        myRadio.setChecked(false);
        cartRadio.setChecked(true);
        homeRadio.setChecked(false);
        aboutRadio.setChecked(false);
        discoveryRadio.setChecked(false);
        discoveryPageRadio.setChecked(false);
        detachFragments();
        if (cartFragment == null) {
            cartFragment = new CartFragment();
            currentFragment = cartFragment;
        }
        showFragment(cartFragment);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushEvent(PushMessageEvent event) {
        // Only logs the event's age, name and message; no tab or fragment changes.
        Log.d("HomeActivity", "event.getAge():" + event.getAge());
        Log.d("HomeActivity", event.getName());
        Log.d("HomeActivity", event.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPush(Push event) {
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettingNewPasswordEvent(SettingNewPasswordEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops event delivery to the destroyed activity; clearNoPay is
        // the same call onResume makes after handling the flag.
        EventBus.getDefault().unregister(this);
        AppPrefs.removeNoPay();
        AppPrefs.clearNoPay();
        super.onDestroy();
    }

    /**
     * Binds and listens on the three radios that onCreate does not bind itself. It must run after
     * setContentView, since findViewById searches the inflated layout.
     */
    private void initTabRadios() {
        discoveryRadio = findViewById(R.id.activity_home_discovery_rb);
        discoveryRadio.setOnClickListener(this);
        aboutRadio = findViewById(R.id.activity_home_about_rb);
        aboutRadio.setOnClickListener(this);
        discoveryPageRadio = findViewById(R.id.activity_home_discovery_rb1);
        discoveryPageRadio.setOnClickListener(this);
    }
}
