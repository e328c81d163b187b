/*
 * Handles taps on the topic list so that at most one topic stays checked. The checked topic's text
 * becomes the fragment's topic, and the Next button is enabled only while a topic is checked.
 */
package com.meltavex.mimi.android.fragment.publish.topic;

import android.view.View;
import android.widget.AdapterView;

class InviteTopicFragment$1 implements AdapterView.OnItemClickListener
{
    private InviteTopicFragment comment;
    
    InviteTopicFragment$1(final InviteTopicFragment comment) {
        super();
        this.comment = comment;
    }
    
    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        // 第 0 项是联系人信息头部
        if (position != 0) {
            // Every item is cleared first, so the toggle below leaves at most one item checked.
            for (int i = 0; i < this.comment.topicItems.size(); ++i) {
                ((InviteTopicItem)this.comment.topicItems.get(i)).setChecked(false);
            }
            final InviteTopicAdapter$InviteTopicHodler inviteTopicHodler = (InviteTopicAdapter$InviteTopicHodler)view.getTag();
            // The row's checkbox still shows its old state here, so toggling it unchecks a row
            // that was checked and checks one that was not. The item then copies that new state.
            inviteTopicHodler.checkBox.toggle();
            final InviteTopicItem inviteTopicItem = (InviteTopicItem)adapterView.getAdapter().getItem(position);
            inviteTopicItem.setChecked(inviteTopicHodler.checkBox.isChecked());
            if (inviteTopicHodler.checkBox.isChecked()) {
                this.comment.topic = inviteTopicItem.getContent();
                this.comment.nextButton.setEnabled(true);
            }
            else {
                this.comment.nextButton.setEnabled(false);
                this.comment.topic = "";
            }
            this.comment.inviteAdapter.notifyDataSetChanged();
        }
    }
}
