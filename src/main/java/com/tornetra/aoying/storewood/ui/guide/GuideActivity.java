/*
 * Shows a swipeable onboarding pager of three full-screen image pages. On the last page it swaps
 * the dot indicator for a start button, which opens registration and closes this screen. onCreate
 * fills a GuidePagerAdapter with GuidePageFragment instances, registers the page-change listener,
 * sets the adapter and links a NavigationPointsView to the pager. The listener reads
 * pagerAdapter's count, so the adapter must hold its pages before any swipe. Back presses are
 * swallowed, so pressing Back leaves the user on the guide.
 */
package com.tornetra.aoying.storewood.ui.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.base.TransparentStatusBarCompatActivity;
import com.tornetra.aoying.storewood.ui.register.RegisterActivity;
import com.tornetra.aoying.storewood.weiget.NavigationPointsView;

import java.util.ArrayList;

public class GuideActivity extends TransparentStatusBarCompatActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private Button startButton;
    private LinearLayout indicatorLayout;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // With three pages getCount() - 1 is 2, so selecting index 2 shows the button and swiping
        // back to index 1 restores the indicator. The check follows the adapter's count, so a
        // fourth page would move the switch to index 3.
        @Override
        public void onPageSelected(int position) {
            // The last page hides the indicator and shows the start button
            if (position == pagerAdapter.getCount() - 1) {
                indicatorLayout.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
            } else {
                indicatorLayout.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    private GuidePagerAdapter pagerAdapter;

    /**
     * Left empty so the system Back key does nothing on this screen; leaving the guide goes
     * through the start button.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);

        viewPager = findViewById(R.id.vp_guide);
        startButton = findViewById(R.id.guide_btn);
        indicatorLayout = findViewById(R.id.activity_guide_ll);
        NavigationPointsView pointsView = findViewById(R.id.npv_guide);

        pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager());

        // Each page gets a null title and description, image 0 and a full-page background
        // resource. The fragment skips the image because 0 is not positive, and sets the
        // background because its id is.
        pagerAdapter.addPage(GuidePageFragment.newInstance(null, null, 0,R.mipmap.page1));
        // newInstance is a static method inherited from GuidePageFragment, so calling it through
        // the nested subclass still builds a plain GuidePageFragment.
        pagerAdapter.addPage(GuideSecondPageFragment.newInstance(null, null, 0,R.mipmap.page2));
        pagerAdapter.addPage(GuideThirdPageFragment.newInstance(null, null, 0,R.mipmap.page3));

        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(pagerAdapter);

        pointsView.setupWithViewPager(viewPager);

        startButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Registration is started and this activity finished, so Back from registration does not
        // return to the guide.
        startActivity(new Intent(GuideActivity.this, RegisterActivity.class));
        finish();
    }

    /**
     * getItem returns the stored instance rather than creating one, so each position maps to the
     * fragment object passed to addPage at that index, in insertion order.
     */
    private static class GuidePagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        private GuidePagerAdapter(FragmentManager manager){
            super(manager);
        }
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * The pager is not notified of additions, so pages are added before setAdapter, as
         * onCreate does.
         */
        void addPage(Fragment fragment){
            this.fragments.add(fragment);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

    public static class GuideSecondPageFragment extends GuidePageFragment{}
    public static class GuideThirdPageFragment extends GuidePageFragment{}
}
