package com.meltavex.mimi.android.fragment.publish.topic;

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
        // 8 is View.GONE. On error the empty view replaces both the list and the edit button.
        this.response.fragment.editTopicButton.setVisibility(8);
        this.response.fragment.emptyView.setVisibility(0);
        this.response.fragment.topicList.setVisibility(8);
    }
}
