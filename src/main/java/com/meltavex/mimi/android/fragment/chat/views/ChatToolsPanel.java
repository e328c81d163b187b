/*
 * Builds a tools panel once per instance: a ViewPager whose only page holds a grid backed by a
 * tools adapter. It also routes an item-click listener to that adapter.
 */
package com.meltavex.mimi.android.fragment.chat.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.fragment.chat.ChatToolsAdapterOne;
import com.meltavex.mimi.android.fragment.chat.ChatToolsAdapterOne$OnToolsItemClickListener;

public class ChatToolsPanel implements ChatToolsContainer {
    /**
     * Package-visible so the pager adapter can add and remove this same page view.
     */
    View toolsPage;
    private View rootView;
    private ChatToolsPanel$ChatToolsPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    private GridView toolsGrid;
    private ChatToolsAdapterOne toolsAdapter;

    @Override
    public final void registerListener(Object listener, Class listenerCls) {
        // A listener is applied only if it is passed with exactly the item-click listener class
        // and also implements it; anything else is ignored. Calling this before createView would
        // use a null toolsAdapter.
        if (listenerCls == ChatToolsAdapterOne$OnToolsItemClickListener.class
                && listener instanceof ChatToolsAdapterOne$OnToolsItemClickListener) {
            ChatToolsAdapterOne$OnToolsItemClickListener l =
                    (ChatToolsAdapterOne$OnToolsItemClickListener) listener;
            toolsAdapter.setItemClickListener(l);
        }
    }

    @Override
    public final View createView(Context context) {
        // Later calls return the first root even when given a different context, so the views and
        // adapters are created only once.
        if (rootView == null) {
            rootView = View.inflate(context, R.layout.chat_tools_panel, null);
            toolsPage = View.inflate(context, R.layout.chat_tools_page, null);
            viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
            pagerAdapter = new ChatToolsPanel$ChatToolsPagerAdapter(this);
            viewPager.setAdapter(pagerAdapter);

            toolsGrid = (GridView) toolsPage.findViewById(R.id.gridview);
            toolsAdapter = new ChatToolsAdapterOne(context);
            toolsGrid.setAdapter(toolsAdapter);
        }
        return rootView;
    }
}
