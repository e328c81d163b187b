/*
 * Click handler for the like control: if an update is required it only prompts for it. Otherwise
 * toggleLike runs first, the request then sends feedItem.liked as toggleLike left it, and
 * FeedCommentFragment$6 takes the server's answer.
 */
package com.meltavex.mimi.android.fragment;

import android.view.View;

import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.utils.UserInfo;

class FeedCommentFragment$4 implements View.OnClickListener {
    private FeedCommentFragment owner;

    FeedCommentFragment$4(FeedCommentFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        if(UserInfo.getInstance().isUpdateRequired()) {
            UserInfo.getInstance().promptRequiredUpdate(owner.getActivity());
        } else {
            owner.feedConverter.toggleLike(owner.feedItem, owner.itemHolder);
            ServiceProvider.setFeedLike(owner.feedItem.liked, owner.feedItem.feedId, new FeedCommentFragment$6(owner));
        }

    }
}
