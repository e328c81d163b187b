package com.meltavex.mimi.android.fragment.publish.topic;

import android.view.View;

class TopicAdapter$Child_CheckBox_Click implements View.OnClickListener
{
    private TopicAdapter mAdapter;
    
    @Override
    public void onClick(final View view) {
        if (((TopicItem)null).isChecked()) {
            ((TopicItem)null).setChecked(false);
        }
        else {
            ((TopicItem)null).setChecked(true);
        }
        this.mAdapter.notifyDataSetChanged();
    }
}
