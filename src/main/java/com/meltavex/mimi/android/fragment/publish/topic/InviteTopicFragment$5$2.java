package com.meltavex.mimi.android.fragment.publish.topic;

import android.view.View;

class InviteTopicFragment$5$2 implements Runnable
{
    private InviteTopicFragment$5 response;
    
    InviteTopicFragment$5$2(final InviteTopicFragment$5 response) {
        super();
        this.response = response;
    }
    
    @Override
    public void run() {
        this.response.fragment.e(true);
        // On error the empty view replaces both the list and the edit button.
        this.response.fragment.editTopicButton.setVisibility(View.GONE);
        this.response.fragment.emptyView.setVisibility(View.VISIBLE);
        this.response.fragment.topicList.setVisibility(View.GONE);
    }
}
