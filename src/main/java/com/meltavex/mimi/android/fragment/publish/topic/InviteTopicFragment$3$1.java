/*
 * Runs once the chat has started: it closes the progress dialog, starts HomeActivity and then
 * finishes the current activity, in that order.
 */
package com.meltavex.mimi.android.fragment.publish.topic;

import com.meltavex.mimi.android.activity.HomeActivity;

class InviteTopicFragment$3$1 implements Runnable
{
    private InviteTopicFragment$3 response;
    
    InviteTopicFragment$3$1(final InviteTopicFragment$3 response) {
        super();
        this.response = response;
    }
    
    @Override
    public void run() {
        this.response.fragment.progressDialog.dismiss();
        HomeActivity.start(this.response.fragment.getActivity());
        this.response.fragment.getActivity().finish();
    }
}
