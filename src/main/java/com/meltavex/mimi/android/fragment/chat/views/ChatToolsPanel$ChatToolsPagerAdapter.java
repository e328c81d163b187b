/*
 * Feeds a ViewPager a single page, the panel's toolsPage. It adds the page to the container when
 * instantiated and removes it when destroyed. The page view itself is the key object, matched by
 * identity in isViewFromObject.
 */
package com.meltavex.mimi.android.fragment.chat.views;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class ChatToolsPanel$ChatToolsPagerAdapter extends PagerAdapter {
    private ChatToolsPanel panel;

    public ChatToolsPanel$ChatToolsPagerAdapter(ChatToolsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(panel.toolsPage);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(panel.toolsPage);
        return panel.toolsPage;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

}
