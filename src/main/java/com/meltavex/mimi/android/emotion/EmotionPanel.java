/*
 * Chat-tools panel showing the emoticon grid inside a one-page ViewPager. createView inflates the
 * panel, the single grid page and the icon adapter once, and then returns the same root view.
 * registerListener passes item or delete listeners to that adapter. It only has an effect after
 * createView, because before that the adapter is null.
 */
package com.meltavex.mimi.android.emotion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.fragment.chat.views.ChatToolsContainer;

public class EmotionPanel implements ChatToolsContainer {
    
    private EmotionIconAdapterOne iconAdapter;
    private EmotionPanel.EmotionPagerAdapter pagerAdapter;
    
    /**
     * Package-visible so the nested pager adapter can add and remove this single page.
     */
    View gridPage;
    private GridView gridView;
    private ViewPager viewPager;
    private View rootView;
    
    
    /**
     * Pager adapter with exactly one page, which is always the panel's gridPage.
     */
    public static class EmotionPagerAdapter extends PagerAdapter {

        private EmotionPanel panel;
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page is removed from the container but stays referenced by the panel, so it can
            // be added again later.
            container.removeView(panel.gridPage);
        }

        @Override
        public int getCount() {
            return 1;
        }
        
        public EmotionPagerAdapter(EmotionPanel panel) {
            this.panel = panel;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view is added and returned as the page key, so isViewFromObject's identity
            // check matches it.
            container.addView(panel.gridPage);
            return panel.gridPage;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public final void registerListener(Object listener, Class listenerClass) {
        // Null arguments are ignored.
        if (null == listener || null == listenerClass) {
            return;
        }
        
        // Returns silently when called before createView. Listeners must be registered after the
        // view is created.
        if (iconAdapter == null) {
            return;
        }
        
        // Both the class token and the object's actual type must agree. An unknown class, or a
        // mismatch between the two, does nothing.
        if (listenerClass == EmotionIconAdapterOne.OnEmotionItemClickListener.class &&
                listener instanceof EmotionIconAdapterOne.OnEmotionItemClickListener) {
            EmotionIconAdapterOne.OnEmotionItemClickListener itemClickListener = (EmotionIconAdapterOne.OnEmotionItemClickListener) listener;
            iconAdapter.setOnEmotionItemClickListener(itemClickListener);
        } else if (listenerClass == EmotionIconAdapterOne.OnEmotionDeleteClickListener.class &&
                listener instanceof EmotionIconAdapterOne.OnEmotionDeleteClickListener) {
            EmotionIconAdapterOne.OnEmotionDeleteClickListener deleteClickListener = (EmotionIconAdapterOne.OnEmotionDeleteClickListener)listener;
            iconAdapter.setOnEmotionDeleteClickListener(deleteClickListener);
        }
    }

    
    @SuppressLint("InflateParams")
    @Override
    public final View createView(Context context) {
        // Built only once. Later calls return the same rootView even when given a different
        // context.
        if (rootView == null) {
            rootView = View.inflate(context, R.layout.emotion_panel, null);
            viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
            // gridPage is inflated before the adapter is set, so instantiateItem never adds a null
            // view.
            gridPage = View.inflate(context, R.layout.emotion_grid_page, null);
            pagerAdapter = new EmotionPanel.EmotionPagerAdapter(this);
            viewPager.setAdapter(pagerAdapter);
            gridView = (GridView) gridPage.findViewById(R.id.gridview);
            iconAdapter = new EmotionIconAdapterOne(context);
            gridView.setAdapter(iconAdapter);
        }
        return rootView;
    }

    
}
