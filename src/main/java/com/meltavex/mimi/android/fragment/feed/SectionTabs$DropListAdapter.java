/*
 * Backs the section drop-down list with one row per feed section. Each row reads its title, icon
 * and checked mark from the owning SectionTabs arrays by row position, and a tap on the row is
 * sent back to SectionTabs.selectTab.
 */
package com.meltavex.mimi.android.fragment.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.mimi.android.R;

class SectionTabs$DropListAdapter extends BaseAdapter {
    final SectionTabs tabs;
    private Context mContext;

    public SectionTabs$DropListAdapter(SectionTabs tabs, Context context) {
        this.tabs = tabs;
        this.mContext = context;
    }

    public int getCount() {
        // Fixed at three to match the three entries in tabTitles, tabIcons and tabChecked; raising
        // it without growing those arrays would index past their ends.
        return 3;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        RelativeLayout layout;
        if (convertView == null) {
            // Recycled rows skip inflation, but every row is still fully rebound below, so a
            // reused view never keeps stale text, icon or check state.
            convertView = View.inflate(this.mContext, R.layout.drop_down_list_item, null);
        }
        layout = (RelativeLayout) convertView;
        TextView tt = (TextView) convertView.findViewById(R.id.dropdown_list_item_text);
        ImageView iv = (ImageView) convertView.findViewById(R.id.dropdown_list_item_checked);
        tt.setText(this.tabs.tabTitles[position]);
        iv.setVisibility(this.tabs.tabChecked[position] ? View.VISIBLE : View.GONE);
        tt.setCompoundDrawablesWithIntrinsicBounds(this.mContext.getResources().getDrawable(this.tabs.tabIcons[position]), null, null, null);
        // A new listener is set on each bind so a recycled row always selects its current position
        // rather than the one it was first built for.
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SectionTabs$DropListAdapter.this.tabs.selectTab(position);
            }
        });
        return convertView;
    }
}
