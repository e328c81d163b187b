/*
 * Applies a successful comment send to the owner. The response is parsed into one comment and
 * appended to the adapter, and the feed's comment count goes up by one and is rebound. Then the
 * empty header is rechecked, the keyboard hidden, the list scrolled to its last row and the
 * sending state cleared.
 */
package com.meltavex.mimi.android.fragment;

import com.meltavex.mimi.android.fragment.feed.FeedCommentConverter;
import com.meltavex.mimi.android.fragment.feed.data.FeedCommentItem;
import com.meltavex.mimi.android.fragment.feed.data.FeedDataParser;
import com.meltavex.mimi.android.json.JsonObject;

class FeedCommentFragment$11 implements Runnable {
    private FeedCommentFragment owner;
    private JsonObject responseObject;

    FeedCommentFragment$11(FeedCommentFragment fragment, JsonObject response) {
        owner = fragment;
        responseObject = response;
    }

    @Override
    public void run() {
        // With no adapter or no list view nothing changes here, the sending flag included.
        if(owner.commentAdapter != null && owner.listView != null) {
            FeedCommentItem newComment = FeedDataParser.parseComment(responseObject);
            owner.commentAdapter.addItem(newComment);
            owner.feedItem.commentCount++;
            FeedCommentConverter.bindViewCount(owner.feedItem, owner.itemHolder);
            owner.updateEmptyView();
            owner.hideKeyboard();
            // The count comes from the list's own adapter, headers included: 2 headers and 3
            // comments give tail 4, and an empty list gives -1, which is skipped.
            int tail = owner.listView.getAdapter().getCount() - 1;
            if(tail >= 0) {
                owner.listView.setSelection(tail);
            }

            owner.sending = false;
            owner.setSendTipVisible(false);
        }

    }
}
