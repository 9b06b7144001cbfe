/*
 * Stand-in for ColorTrackTabLayout (me.weyye.library.colortrackview), which no registry serves: a
 * design TabLayout whose tabs get the left and right padding (in pixels) set with
 * setTabPaddingLeftAndRight, also on tabs added later (e.g. by setupWithViewPager).
 */
package me.weyye.library.colortrackview;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ColorTrackTabLayout extends TabLayout {

    private int tabPaddingLeft = -1;
    private int tabPaddingRight = -1;

    public ColorTrackTabLayout(Context context) {
        super(context);
    }

    public ColorTrackTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorTrackTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTabPaddingLeftAndRight(int left, int right) {
        tabPaddingLeft = left;
        tabPaddingRight = right;
        applyTabPadding();
    }

    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        applyTabPadding();
    }

    /**
     * The tab views are the children of the TabLayout's only child, the tab strip.
     */
    private void applyTabPadding() {
        if (tabPaddingLeft < 0 || getChildCount() == 0) {
            return;
        }
        ViewGroup tabStrip = (ViewGroup) getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            tabView.setPadding(tabPaddingLeft, tabView.getPaddingTop(), tabPaddingRight, tabView.getPaddingBottom());
        }
    }
}
