/*
 * Pages through a list of ready-made View objects, where each page's key object is the View
 * itself. The pager adds that View in instantiateItem, matches it by identity in isViewFromObject
 * and removes it in destroyItem.
 */
package com.meltavex.mimi.android.fragment.feed.whisper;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class CommentEditAdapter extends PagerAdapter{
    
    /**
     * Holds View instances. setItems keeps the caller's list itself, so later changes to that list
     * change what the pager sees.
     */
    private ArrayList items;
    
    public final void setItems(ArrayList pagerModels) {
        items = pagerModels;
    }
    
    @Override
    public int getCount() {
        return items.size();
    }
    
    @Override
    public boolean isViewFromObject(View container, Object object) {
        return container == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) items.get(position));
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View child = (View)items.get(position);
        container.addView(child, 0);
        return child;
    }
}
