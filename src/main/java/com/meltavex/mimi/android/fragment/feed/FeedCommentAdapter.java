/*
 * Backs the comment list under one feed post: each row is inflated once, its child views are kept
 * in a holder in the view's tag, and recycled rows reuse that holder. getView binds the avatar,
 * like icon and count, floor label, content text and relative time. It also wires a tap on the row
 * to reply, a tap on the like icon to toggle the like, and a long-press menu offering like, report
 * and delete. Likes change the item and row at once and send a request, and a failed response
 * toggles the item back on the UI handler. Report and delete remove an item only after a
 * successful response, and they look it up again by comment id through findPosition. The optional
 * CommentReplyer is told about replies, the menu opening and removals.
 */
package com.meltavex.mimi.android.fragment.feed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.fragment.feed.data.FeedCommentItem;
import com.meltavex.mimi.android.fragment.feed.data.FeedUtils;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.utils.Methods;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.utils.AppInfo;
import com.meltavex.mobile.android.img.recycling.LoadOptions;
import com.meltavex.mobile.android.img.recycling.view.AutoAttachRecyclingImageView;

import java.util.ArrayList;

public class FeedCommentAdapter extends BaseAdapter {
    Context mContext;
    /**
     * Feed id sent with every like, report and delete request made from this list.
     */
    long feedId;
    /**
     * May be null; every use below checks it first, so events are simply dropped when no replyer
     * is set.
     */
    CommentReplyer replyer;
    
    /**
     * Raw list that holds only FeedCommentItem objects, which is why every read casts.
     */
    ArrayList comments;
    /**
     * One options object shared by all rows; getView rewrites its placeholder and failure images
     * before each avatar load.
     */
    private LoadOptions imageOptions;
    
    public FeedCommentAdapter(Context context, long feedId) {
        mContext = context;
        this.feedId = feedId;
        
        comments = new ArrayList();
        
        // 载入选项
        imageOptions = new LoadOptions();
        // The dimension resource is converted to pixels and rounded, then used for both width and
        // height, so avatars load square.
        int avatar_size = Math.round(mContext.getResources().getDimension(R.dimen.feed_comment_avatar_size));
        imageOptions.withSize(avatar_size, avatar_size);
        // These defaults only last until the first getView, which sets both images from the item's
        // feedOwner flag.
        imageOptions.failResId = R.drawable.common_default_head;
        imageOptions.loadingResId = R.drawable.common_default_head;
    }
    
    public final void setReplyer(CommentReplyer replyer) {
        this.replyer = replyer;
    }

    /**
     * Linear search by comment id; returns -1 when no item has that id.
     */
    public final int getPositionById(long commentId) {
        return findPosition(commentId);
    }
    
    /**
     * A null item is ignored; otherwise it is appended at the end and the list redraws.
     */
    public final void addItem(FeedCommentItem item) {
        if (item != null) {
            comments.add(item);
            notifyDataSetChanged();
        }
    }
    
    /**
     * The adapter keeps its own list: element references are copied in, so later changes to the
     * caller's list do not reach it. A null or empty argument leaves it empty.
     */
    public final void setComments(ArrayList list) {
        comments.clear();

        if (list != null && list.size() > 0) {
            comments.addAll(list);
        }
        
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is only built for a freshly inflated view; recycled views already carry one
        // in their tag.
        if (convertView == null) {
            CommentItemHolder holder = new CommentItemHolder();
            
            // Inflated with a null parent, so the row is not attached here; the list view attaches
            // it.
            convertView = View.inflate(mContext, R.layout.item_feed_comment, null);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.feed_comment_item_container);
            holder.avatar = (AutoAttachRecyclingImageView) convertView.findViewById(R.id.feed_comment_item_avatar);
            holder.contentText = (TextView) convertView.findViewById(R.id.feed_comment_item_content);
            holder.authorText = (TextView) convertView.findViewById(R.id.feed_comment_item_floor);
            holder.timeText = (TextView) convertView.findViewById(R.id.feed_comment_item_time);
            holder.likeIcon = (ImageView) convertView.findViewById(R.id.feed_comment_item_like);
            holder.countText = (TextView) convertView.findViewById(R.id.feed_comment_item_count);
            
            convertView.setTag(holder);
        }
        
        CommentItemHolder holder = (CommentItemHolder) convertView.getTag();
        
        final FeedCommentItem item = (FeedCommentItem) comments.get(position);
        
        // 显示楼主标记
        String feedOwnerText = "";
        // The suffix is appended to the floor label further down, so owner comments read as floor
        // plus the owner mark.
        if (item.feedOwner) {
            feedOwnerText = " 楼主";
        }
        
        // ---------------------------------
        // 用户在这个评论上进行交互的响应
        
        // 回复
        final FeedCommentItem clickedItem = (FeedCommentItem) comments.get(position);
        // Tapping anywhere on the row asks the replyer to reply, passing the comment id, row
        // position, floor label and whether the comment is private (commentPrivate equal to 1).
        holder.container.setOnClickListener(new View.OnClickListener() {
      
            @Override
            public void onClick(View v) {
                if (replyer != null) {
                    replyer.onReply(clickedItem.commentId, position, clickedItem.floor, clickedItem.commentPrivate == 1);
                }
            }
        });
        
        // 长按显示操作菜单
        final CommentItemHolder myHolder = holder;
        // Guests get no menu, but the long press is still consumed below.
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                // 未登录的情况下，不允许操作
                if (!UserInfo.getInstance().isGuest()) {
                    // 首先通知回复者
                    if (replyer != null) {
                        // The replyer hears about the menu before the dialog is built.
                        replyer.onActionMenuShow();
                    }
                    
                    // Menu labels come from the item itself, and the choice is identified by
                    // comparing the label text with string resources. A label that differs from
                    // those resources matches no branch and does nothing.
                    final String[] items = ((FeedCommentItem) comments.get(position)).getMenuItems(mContext);
                    
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.feed_main_title);
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            String name = items[item];

                            if (name.equals(mContext.getString(R.string.feed_comment_menu_like))
                                    || name.equals(mContext.getString(R.string.feed_comment_menu_like_cancel))) {
                                // 点赞了，或者取消了
                                
                                if (UserInfo.getInstance().isGuest()) {
                                    UserInfo.getInstance().showLogin(mContext);
                                    return;
                                }
                                
                                FeedCommentItem tempItem = (FeedCommentItem) comments.get(position);
                                // The icon is chosen from the state before the toggle: a liked
                                // item gets the plain icon because it is about to become unliked.
                                // For example, liked with 5 likes gives the plain icon, a count of
                                // 4 and liked false.
                                int icon_id = tempItem.liked ? R.drawable.feed_comment_ic_like : R.drawable.feed_comment_ic_like_dark;
                                tempItem.likeCount += (tempItem.liked ? -1 : 1);
                                tempItem.liked = tempItem.liked ? false : true;
                                myHolder.likeIcon.setImageResource(icon_id);
                                // Updates this row's views directly, without a full redraw.
                                bindCount(myHolder, tempItem.likeCount);
                                
                                // 发送点赞请求
                                final long commentId = tempItem.commentId;
                                final boolean in_like = tempItem.liked;
                                // The request carries the new state, so in_like true means like
                                // and false means unlike.
                                ServiceProvider.likeComment(in_like, feedId, commentId, new INetResponse() {
                                    
                                    @Override
                                    public void onResponse(INetRequest request, JsonValue response) {
                                        final JsonObject result = (JsonObject) response;
                                        
                                        // The response is handled by posting to the UI handler, so
                                        // the list is changed and redrawn on that handler's
                                        // thread.
                                        AppInfo.getUiHandler().post(new Runnable() {
        
                                            @Override
                                            public void run() {
                                                // On failure the same toggle is applied again to
                                                // undo the optimistic change. The item is found by
                                                // id because the list may have changed since the
                                                // tap.
                                                if (!ServiceError.handleResponse(result)) {
                                                    // 错误了，需要回退UI
                                                    int index = findPosition(commentId);
                                                    if (index != -1) {
                                                        FeedCommentItem item = (FeedCommentItem) comments.get(index);
                                                        boolean liked = item.liked;
                                                        item.likeCount += (liked ? -1 : 1);
                                                        item.liked = liked ? false : true;
                                                        // A full redraw is used instead of the captured
                                                        // holder, since that view may by now show another
                                                        // comment.
                                                        notifyDataSetChanged();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });
                                
                            } else if (name.equals(mContext.getString(R.string.feed_comment_menu_report))) {
                                // 点击了举报
                                
                                FeedCommentItem tempItem = (FeedCommentItem) comments.get(position);
                                final long commentId = tempItem.commentId;
                                ServiceProvider.reportComment(feedId, commentId, new INetResponse() {
                                    
                                    @Override
                                    public void onResponse(INetRequest request, JsonValue response) {
                                        final JsonObject result = (JsonObject) response;
                                        
                                        // The comment is removed only when the error check passes;
                                        // otherwise nothing changes locally.
                                        if (ServiceError.handleResponseError(result, true)) {
                                            AppInfo.getUiHandler().post(new Runnable() {
                                                
                                                @Override
                                                public void run() {
                                                    // Looks up the current index by id; if the comment
                                                    // is already gone nothing is removed, but the toast
                                                    // still shows.
                                                    int position = findPosition(commentId);
                                                    if (position != -1) {
                                                        comments.remove(position);
                                                        if (replyer != null) {
                                                            // The replyer is told only when a comment was
                                                            // actually removed.
                                                            replyer.onReplyEnd();
                                                        }
                                                        notifyDataSetChanged();
                                                    }
                                                    
                                                    Toast.makeText(AppInfo.getAppContext(), "已举报", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            
                                        }
                                    }
                                });
                                
                            } else if (name.equals(mContext.getString(R.string.feed_comment_menu_delete))) {
                                // 点击了删除
                                
                                FeedCommentItem tempItem = (FeedCommentItem) comments.get(position);
                                final long commentId = tempItem.commentId;
                                ServiceProvider.deleteComment(feedId, commentId, new INetResponse() {
                                    
                                    @Override
                                    public void onResponse(INetRequest request, JsonValue response) {
                                        final JsonObject result = (JsonObject) response;
                                        
                                        if (ServiceError.handleResponseError(result, true)) {
                                            AppInfo.getUiHandler().post(new Runnable() {
                                                
                                                @Override
                                                public void run() {
                                                    // Same id lookup as for a report: a missing comment
                                                    // skips the removal, not the toast.
                                                    int position = findPosition(commentId);
                                                    if (position != -1) {
                                                        comments.remove(position);
                                                        if (replyer != null) {
                                                            replyer.onReplyEnd();
                                                        }
                                                        notifyDataSetChanged();
                                                    }
                                                    
                                                    Toast.makeText(AppInfo.getAppContext(), "已删除", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            
                                        }
                                    }
                                });
                                
                            }
                        }
                    });
                    builder.create();
                    builder.show();
                }

                // Returning true consumes the long press, including for guests, so no click
                // follows it.
                return true;
            }
        });
        
        // Feed-owner comments use a distinct placeholder. Both fields of the shared options are
        // set before every load so the previous row's choice does not carry over.
        int avatar_default = item.feedOwner ? R.drawable.feed_ic_master : R.drawable.common_default_head;
        imageOptions.failResId = avatar_default;
        imageOptions.loadingResId = avatar_default;
        holder.avatar.loadImage(item.headUrl, imageOptions, null);
        
        // 喜欢数量的绑定
        FeedCommentItem temp = (FeedCommentItem) comments.get(position);
        int oldLikeCount = temp.likeCount;
        // Liked items show the dark icon, which matches the menu toggle mapping above.
        int iconId = temp.liked ? R.drawable.feed_comment_ic_like_dark :R.drawable.feed_comment_ic_like;
        holder.likeIcon.setImageResource(iconId);
        bindCount(holder, oldLikeCount);
        
        final CommentItemHolder myHolder2 = holder;
        // Same optimistic toggle-then-request flow as the menu's like entry, bound to the icon
        // itself; guests are sent to login instead.
        View.OnClickListener likeAction =  new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {

                if (UserInfo.getInstance().isGuest()) {
                    UserInfo.getInstance().showLogin(mContext);
                    return;
                }
                
                FeedCommentItem tempItem = (FeedCommentItem) comments.get(position);
                int icon_id = tempItem.liked ? R.drawable.feed_comment_ic_like : R.drawable.feed_comment_ic_like_dark;
                tempItem.likeCount += (tempItem.liked ? -1 : 1);
                tempItem.liked = tempItem.liked ? false : true;
                myHolder2.likeIcon.setImageResource(icon_id);
                bindCount(myHolder2, tempItem.likeCount);
                
                // 先修改显示，请求失败时在回调中回退
                final long commentId = tempItem.commentId;
                final boolean in_like = tempItem.liked;
                ServiceProvider.likeComment(in_like, feedId, commentId, new INetResponse() {
                    
                    @Override
                    public void onResponse(INetRequest request, JsonValue response) {
                        final JsonObject result = (JsonObject) response;
                        
                        AppInfo.getUiHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                if (!ServiceError.handleResponse(result)) {
                                    // 错误了，需要回退UI
                                    int index = findPosition(commentId);
                                    if (index != -1) {
                                        FeedCommentItem item = (FeedCommentItem) comments.get(index);
                                        boolean liked = item.liked;
                                        item.likeCount += (liked ? -1 : 1);
                                        item.liked = liked ? false : true;
                                        notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    }
                });
            }
        };
        // Each bind replaces the listener, so a recycled row toggles the item at its new position.
        holder.likeIcon.setOnClickListener(likeAction);
        
        // 绑定消息内容
        // 楼层数 + 描述文本 + 是否为楼主
        //floor text
        String floor = item.floor;
        
        //content
        boolean isPrivate = item.commentPrivate == 1;
        boolean isFloor = item.feedOwner;
        // Private comments and the feed owner's comments share one colour; all others use the
        // normal content colour.
        int contentColor = (isPrivate || isFloor ? R.color.feed_comment_content_private : R.color.feed_comment_content);
        
        String content = item.content;
        holder.contentText.setTextColor(mContext.getResources().getColor(contentColor));
        if (isPrivate) {
            // Builds the private marker as a placeholder character covered by an image, then two
            // spaces, then the content.
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder("");
            ImageSpan imageSpan = new ImageSpan(mContext, R.drawable.feed_comment_ic_private_content, ImageSpan.ALIGN_BASELINE);
            ForegroundColorSpan privateSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.feed_comment_content_private));
            spanBuilder.append("a");
            spanBuilder.append("  ");
            // Worked example with content "hi": the builder is "a  hi", length 5. pos is 2 (the
            // second space), end is 5, the image covers index 0 to 1 and the colour covers 2 to 5.
            int pos = spanBuilder.length() - 1;
            spanBuilder.append(content);
            int end = spanBuilder.length();
            spanBuilder.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.setSpan(privateSpan, pos, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentText.setText(spanBuilder, TextView.BufferType.SPANNABLE);
        } else {
            holder.contentText.setText(content);
        }

        // Floor label plus the owner suffix, which is empty for other users.
        holder.authorText.setText(floor + feedOwnerText);
               
        String timeText = FeedUtils.getTimeAgoText(item.time);
        holder.timeText.setText(timeText);
        
        return convertView;
    }
    
    /**
     * A count of zero or below clears both the drawable and the text. A positive count shows the
     * like drawable on the left with the count formatted by Methods.formatCount.
     */
    final void bindCount(CommentItemHolder holder, int count) {
        if (count <= 0) {
            holder.countText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.countText.setText("");
        } else {
            Drawable icon = mContext.getResources().getDrawable(R.drawable.comment_like);
            holder.countText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            
            String text = Methods.formatCount(count, 1);
            holder.countText.setText(text);
        }
    }
    
    /**
     * Returns the first index whose comment id matches, or -1; callers use it so they never trust
     * an index captured before an asynchronous step.
     */
    final int findPosition(long commentId) {
        for (int i = 0, size = comments.size(); i < size; i++) {
            FeedCommentItem item = (FeedCommentItem) comments.get(i);
            if (item.commentId == commentId) {
                return i;
            }
        }
        
        return -1;
    }
    
    /**
     * Cached child views of one row, stored in the row's tag so recycled rows skip findViewById.
     */
    static class CommentItemHolder {
        RelativeLayout container;
        AutoAttachRecyclingImageView avatar;
        TextView contentText;
        TextView authorText;
        TextView timeText;
        
        ImageView likeIcon;
        TextView countText;
    }
}
