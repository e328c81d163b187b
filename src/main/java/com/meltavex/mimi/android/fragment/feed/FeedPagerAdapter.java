/*
 * Serves fragments and their titles to a ViewPager from two parallel lists passed in by the caller
 * and kept by reference.
 */
package com.meltavex.mimi.android.fragment.feed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FeedPagerAdapter extends FragmentPagerAdapter
{
    private ArrayList<Fragment> mFragmentList;
    private ArrayList<CharSequence> mTitleList;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        super.destroyItem(container, position, object);
    }

    /**
     * Fixed at two pages, independent of list sizes, so both lists need entries at positions 0 and
     * 1 or getItem and getPageTitle throw.
     */
    @Override
    public int getCount()
    {
        return 2;
    }

    @Override
    public Fragment getItem(int position)
    {
        return mFragmentList.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return mTitleList.get(position);
    }

    protected FeedPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragmentList, ArrayList<CharSequence> titleList)
    {
        super(fragmentManager);
        mFragmentList = fragmentList;
        mTitleList = titleList;
    }
}
