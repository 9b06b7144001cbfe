/*
 * Pager adapter backed by two parallel lists. addTab appends a fragment and its title together, so
 * position i maps to the i-th fragment and the i-th title. getCount is the number of fragments
 * added, and getItem and getPageTitle throw IndexOutOfBoundsException outside that range.
 */
package com.tornetra.aoying.storewood.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;
    private ArrayList<CharSequence> titles;
    private final FragmentManager fragmentManager;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragments = new ArrayList<>();
        this.titles = new ArrayList<>();
        this.fragmentManager =fm;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Adding to both lists in one call keeps them the same length, which getPageTitle relies on.
     */
    public void addTab(Fragment fragment,CharSequence title){
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
