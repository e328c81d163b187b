/*
 * Holds one comment on a feed, filled field by field by FeedDataParser.parseComment. It sorts by
 * comment id and turns its like and delete state into the labels of its menu.
 */
package com.meltavex.mimi.android.fragment.feed.data;

import android.content.Context;

import com.meltavex.mimi.android.R;

public class FeedCommentItem implements Comparable {
    public int commentPrivate;
    public boolean feedOwner;
    public String floor;
    public long commentId;
    public long time;
    public int likeCount;
    public boolean liked;
    public String headUrl;
    public String content;
    public boolean deletable = false;
    public int commentType;
    public long commentOwnerId;
    public boolean commentOwner;
    
    public FeedCommentItem() {
        
    }
    
    /**
     * Orders comments by ascending commentId, so ids 5 and 9 compare as negative; passing anything
     * but a FeedCommentItem throws ClassCastException.
     */
    @Override
    public int compareTo(Object arg0) {
        FeedCommentItem that = (FeedCommentItem) arg0;
        return ((Long)this.commentId).compareTo(that.commentId);
    }
    
    public final String[] getMenuItems(Context context) {
        // Two labels, or three when deletable, so index 2 exists only for deletable comments;
        // index 0 switches between like and revert like.
        final int count = deletable ? 3 : 2;
        final String[] strArray = new String[count];
        strArray[0] = context.getString(liked ? R.string.common_item_name_like_revert : R.string.common_item_name_like);
        strArray[1] = context.getString(R.string.common_item_name_forward);
        if (deletable) {
            strArray[2] = context.getString(R.string.common_item_name_delete);
        }
        return strArray;
    }
}
