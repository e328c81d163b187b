/*
 * Click handler for the comment control: after the required-update check, and only for a feed that
 * accepts comments, it clears any reply target so the text goes to the feed. It then restores the
 * plain comment hint and toggles the keyboard only when it is not already up.
 */
package com.meltavex.mimi.android.fragment;

import android.view.View;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.utils.UserInfo;

class FeedCommentFragment$5 implements View.OnClickListener {
    private FeedCommentFragment owner;

    FeedCommentFragment$5(FeedCommentFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        if(UserInfo.getInstance().isUpdateRequired()) {
            UserInfo.getInstance().promptRequiredUpdate(owner.getActivity());
        } else if(owner.feedItem != null && owner.feedItem.canComment) {
            owner.resetReplyTarget();
            owner.commentInput.setHint(R.string.feedcomment_hint_enable);
            if(!owner.inputFocused) {
                owner.toggleKeyboard();
            }
        }

    }
}
