/*
 * Shows a category tab strip above a ViewPager that pages through six category fragments, each
 * built fresh in every onCreateView. The pager adapter reads the shared fragments list for pages
 * and count, and the tabTitles array for labels at the same index. initViews must run before
 * setupTabs, which wires the adapter to the pager and the tab layout. navigateBack closes the
 * waiting dialog if one is showing, and otherwise finishes the host activity.
 */
package com.tornetra.aoying.storewood.ui.discovery;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.base.BaseFragment;
import com.tornetra.aoying.storewood.ui.discovery.category.BreakfastFragment;
import com.tornetra.aoying.storewood.ui.discovery.category.NewsFragment;
import com.tornetra.aoying.storewood.ui.discovery.category.HotSaleFragment;
import com.tornetra.aoying.storewood.ui.discovery.category.NearbyFragment;
import com.tornetra.aoying.storewood.ui.discovery.category.RecommendFragment;
import com.tornetra.aoying.storewood.ui.discovery.category.SpecialOfferFragment;
import com.tornetra.aoying.storewood.weiget.TitleBar;

import java.util.ArrayList;

import me.weyye.library.colortrackview.ColorTrackTabLayout;

/**
 * 发现页，分类标签页
 */
public class DiscoveryTabsFragment extends BaseFragment {

    private TabPagerAdapter pagerAdapter;
    private ColorTrackTabLayout tabLayout;
    private ViewPager viewPager;
    private TitleBar titleBar;

    /**
     * The adapter's page count comes from this list, and each index also selects a title from
     * tabTitles, so both must keep the same length and order.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private String[] tabTitles = new String[]{"推荐", "早餐", "午餐", "晚餐", "零食", "甜品"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find, container, false);

        RecommendFragment recommendFragment = new RecommendFragment();
        BreakfastFragment breakfastFragment = new BreakfastFragment();
        SpecialOfferFragment specialOfferFragment = new SpecialOfferFragment();
        HotSaleFragment hotSaleFragment = new HotSaleFragment();
        NearbyFragment nearbyFragment = new NearbyFragment();
        NewsFragment newsFragment = new NewsFragment();
        // The list is a field that outlives the view, so it is cleared first to keep a recreated
        // view from holding twelve pages.
        fragments.clear();
        fragments.add(recommendFragment);
        fragments.add(breakfastFragment);
        fragments.add(specialOfferFragment);
        fragments.add(hotSaleFragment);
        fragments.add(nearbyFragment);
        fragments.add(newsFragment);

        initViews(view);
        setupTabs();
        // The pager starts on the first tab, whose title comes from tabTitles[0].
        viewPager.setCurrentItem(0);

        return view;
    }

    private void initViews(View view) {

        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        titleBar = view.findViewById(R.id.titlebar);
    }

    public void navigateBack() {
        // When a waiting dialog is open, a back action only dismisses it, and a second back action
        // closes the activity.
        if (isWaitingDialogShowing()) {
            dismissWaitingDialog();

        } else {
            getHostActivity().finish();

        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        titleBar.setTitle("发现");
        titleBar.setNavEnable(true);

    }

    private void setupTabs() {
        // The child fragment manager is used because the pages are nested inside this fragment
        // rather than the activity.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setSelectedTabIndicatorHeight(0); //去掉底部指示线
        tabLayout.setTabPaddingLeftAndRight(40, 40);
        // setupWithViewPager runs after the adapter is set, so the tabs can be built from getCount
        // and getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // FragmentPagerAdapter asks for an item only when its manager holds no fragment for
            // that position, and the list instance is returned then.
            return fragments.get(position);
        }


        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
