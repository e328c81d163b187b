/*
 * Runs on the UI thread after topics load. It turns the JSON array into unchecked items, builds a
 * new adapter over them and attaches it to the list, replacing any earlier adapter.
 */
package com.meltavex.mimi.android.fragment.publish.topic;

import android.view.View;

import com.meltavex.mimi.android.json.JsonArray;

class InviteTopicFragment$5$1 implements Runnable
{
    private JsonArray topics;
    private InviteTopicFragment$5 response;
    
    InviteTopicFragment$5$1(final InviteTopicFragment$5 response, final JsonArray topics) {
        super();
        this.response = response;
        this.topics = topics;
    }
    
    @Override
    public void run() {
        // The adapter is built on this same list object, which the row click handler and
        // onActivityResult also read and change. So the list must be stored here before the
        // adapter is created.
        this.response.fragment.topicItems = InviteTopicFragment.parseTopics(this.response.fragment, this.topics);
        this.response.fragment.inviteAdapter = new InviteTopicAdapter(this.response.fragment.mActivity, this.response.fragment.topicItems);
        this.response.fragment.topicList.setAdapter(this.response.fragment.inviteAdapter);
        this.response.fragment.e(true);
        // The edit button appears only once topics load.
        this.response.fragment.editTopicButton.setVisibility(View.VISIBLE);
    }
}
