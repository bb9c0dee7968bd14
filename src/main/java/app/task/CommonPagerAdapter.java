/*
 * Feeds a FragmentPagerAdapter with one Fragment per page, taking each tab title from the same
 * index of a parallel name list.
 */
package app.task;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签页适配器：每页一个Fragment，标签名取自同位置的名称
 */
public class CommonPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments = new ArrayList<>();
    private List<String> mTabName = new ArrayList<>();

    public CommonPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Both lists are kept by reference. The name list needs at least as many entries as fragments,
     * or getPageTitle throws IndexOutOfBoundsException; the page count comes from the fragments
     * alone.
     */
    public void setmFragments(List<Fragment> fragments, List<String> tabName) {
        mFragments = fragments;
        mTabName = tabName;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabName.get(position);
    }
}
