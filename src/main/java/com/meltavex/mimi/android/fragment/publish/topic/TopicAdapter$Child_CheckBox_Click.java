/*
 * Click handler bound to one TopicItem. It flips that item's checked flag and asks the adapter to
 * redraw, so several items may be checked at once.
 */
package com.meltavex.mimi.android.fragment.publish.topic;

import android.view.View;

class TopicAdapter$Child_CheckBox_Click implements View.OnClickListener
{
    private TopicAdapter mAdapter;
    private TopicItem mItem;

    TopicAdapter$Child_CheckBox_Click(TopicAdapter adapter, TopicItem item) {
        this.mAdapter = adapter;
        this.mItem = item;
    }
    
    @Override
    public void onClick(final View view) {
        if (this.mItem.isChecked()) {
            this.mItem.setChecked(false);
        }
        else {
            this.mItem.setChecked(true);
        }
        this.mAdapter.notifyDataSetChanged();
    }
}
