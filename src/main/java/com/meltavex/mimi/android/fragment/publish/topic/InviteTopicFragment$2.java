/*
 * Opens EditTopicFragment when the edit button is tapped. It passes the contact's name and phone
 * array and selectedTopic, which stays empty until that screen has returned a topic.
 */
package com.meltavex.mimi.android.fragment.publish.topic;

import android.os.Bundle;
import android.view.View;

import com.meltavex.mimi.android.activity.TerminalActivity;

class InviteTopicFragment$2 implements View.OnClickListener
{
    private InviteTopicFragment comment;
    
    InviteTopicFragment$2(final InviteTopicFragment comment) {
        super();
        this.comment = comment;
    }
    
    @Override
    public void onClick(final View view) {
        final Bundle bundle = new Bundle();
        bundle.putStringArray("name_phone", this.comment.nameAndPhone);
        bundle.putString("topic", this.comment.selectedTopic);
        TerminalActivity.startFragment(this.comment.mActivity, EditTopicFragment.class, bundle);
    }
}
