/*
 * Backs a chat session list: it keeps SessionModel rows in one shared list and orders them so
 * sessions with unread messages or a game notification come first, with newer ones leading in each
 * group. It binds each row to a recycled layout. addSession, removeSession and setSessions change
 * the list and then call notifyDataSetChanged so the list view redraws, while getView reads the
 * same list by position. Each row's layout depends on the session type, with separate branches for
 * types 5/4, 2/1 and 3. Tapping a row opens the chat, and a long press offers deletion through
 * ChatSessionManager.
 */
package com.meltavex.mimi.android.fragment.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.emotion.EmotionManager;
import com.meltavex.mimi.android.emotion.EmotionParseUtil;
import com.meltavex.mimi.android.fragment.feed.data.FeedDataParser;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.fragment.publish.SysFeedBgManager;
import com.meltavex.mimi.android.talk.chat.ChatSessionManager;
import com.meltavex.mimi.android.utils.DateFormat;
import com.meltavex.mobile.android.img.recycling.LoadOptions;
import com.meltavex.mobile.android.img.recycling.RecyclingUtils$Scheme;
import com.meltavex.mobile.android.img.recycling.view.RoundedImageView;
import com.meltavex.mobile.android.network.talk.db.MessageStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * getCount is the size of sessions, but getItem and getItemId return fixed values, so row data is
 * read straight from the sessions list rather than through the adapter item API.
 */
public class SessionListAdapter extends BaseAdapter {
    /**
     * Avatar load settings: the default head drawable stands in while loading and on failure, and
     * the request size is set once in the constructor.
     */
    private LoadOptions avatarOptions;

    /**
     * Raw list of SessionModel objects read by position in getView; each mutator here calls
     * notifyDataSetChanged after changing it so the list view's count and rows stay in step.
     */
    ArrayList sessions = new ArrayList();
    /*
     * 会话排序
     * 导致会话排序的因素有两个：unread，lastMsgTime
     * 1.unread：有unread的会话排在没有unread的会话前
     * 2.lastMsgTime：大的排在小的前
     * */
    private Comparator sessionComparator = new Comparator() {
        // Returns negative when the first session should come earlier. For example, A with 3
        // unread at time 100 and B with none at time 200 gives -1, so A leads despite being older.
        public final int compare(Object paramT1, Object paramT2) {
            SessionModel session1 = (SessionModel)paramT1;
            SessionModel session2 = (SessionModel)paramT2;
            // A session counts as unread when its unread count is positive or chatGameNotify is 1,
            // reducing the check to a 1 or 0 flag.
            int unread1 = (session1.unReadCount > 0 || session1.chatGameNotify == 1) ? 1 : 0;
            int unread2 = (session2.unReadCount > 0 || session2.chatGameNotify == 1) ? 1 : 0;
            // unread2 - unread1 is -1 when only the first is unread, 1 when only the second is,
            // and 0 when both match, in which case time decides.
            int unreadCompare = unread2 - unread1;
            if (unreadCompare == 0) {
                // Negating compareTo gives descending time: times 100 and 200 yield -(-1) = 1, so
                // the session at 200 sorts first.
                return -Long.valueOf(session1.lastMsgTime).compareTo(Long.valueOf(session2.lastMsgTime));
            }
            return unreadCompare;
        }
    };
    /**
     * Thumbnail load settings with the fail image as both loading and failure placeholder; used
     * for the type 3 image.
     */
    private LoadOptions thumbOptions;
    
    /**
     * Used for resources, layout inflation, the long-press dialog and starting ChatActivity.
     */
    Context mContext;

    public SessionListAdapter(Context context) {
        mContext = context;

        avatarOptions = new LoadOptions();
        avatarOptions.loadingResId = R.drawable.common_default_head;
        avatarOptions.failResId = R.drawable.common_default_head;

        // Math.round turns a pixel dimension such as 47.6 into 48, while the thumbnail size below
        // is truncated by a cast, giving 47.
        int iconSize = Math.round(mContext.getResources().getDimension(R.dimen.session_list_item_icon_size));
        avatarOptions.setRequestSize(iconSize, iconSize);
        
        thumbOptions = new LoadOptions();
        thumbOptions.loadingResId = R.drawable.common_default_image_fail;
        thumbOptions.failResId = R.drawable.common_default_image_fail;

        iconSize = (int)mContext.getResources().getDimension(R.dimen.session_list_item_thumbnail_size);
        thumbOptions.setRequestSize(iconSize, iconSize);
    }

    /**
     * 设置消息的发送状态
     *
     * @param statusTextView
     * @param status
     */
    private void setStatusText(TextView statusTextView, MessageStatus status, String replacedText) {
        // Each handled status shows the emotion-parsed text; only SEND_FAILED puts the failure
        // icon on the left, and the others clear the compound drawables so a recycled view drops
        // an earlier icon. Any other status, including null, leaves the view's text and icon as
        // they were.
        if (status == MessageStatus.SEND_SUCCESS) {
            statusTextView.setText(buildEmotionText(replacedText));
            statusTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (status == MessageStatus.SEND_FAILED) {
            statusTextView.setText(buildEmotionText(replacedText));
            statusTextView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources()
                    .getDrawable(R.drawable.icon_msg_fail),
                    null, null, null);
        } else if (status == MessageStatus.SEND_ING) {
            statusTextView.setText(buildEmotionText(replacedText));
            statusTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Null or empty input gives an empty builder; otherwise the text is wrapped and
     * EmotionParseUtil adds emotion spans at the small emotion size.
     */
    private SpannableStringBuilder buildEmotionText(String replacedText) {
        SpannableStringBuilder insertStr;
        if (replacedText != null && !"".equals(replacedText)) {
            insertStr = new SpannableStringBuilder(replacedText);
            EmotionParseUtil.addEmotionSpans(mContext, insertStr,
                    EmotionManager.getSmallEmotionSize());
        } else {
            insertStr = new SpannableStringBuilder();
        }
        return insertStr;
    }

    /**
     * Synchronized on the adapter; a null session is ignored. If a session with the same sessionId
     * is already stored, the new object is not added: the stored one stays, and the list is only
     * re-sorted and redrawn, so changes made to the stored object show up in the new order.
     */
    public final synchronized void addSession(SessionModel session) {
        if (session == null || sessions == null) {
            return;
        }

        // The first entry needs neither a duplicate check nor a sort.
        if (sessions.size() == 0) {
            sessions.add(session);

            notifyDataSetChanged();
            return;
        }

        for (Iterator it = sessions.iterator();it.hasNext();) {
            SessionModel current = (SessionModel)it.next();
            // Every stored session needs a non-null sessionId here, since equals is called on it.
            if (current.sessionId.equals(session.sessionId)) {
                sortSessions();
                notifyDataSetChanged();
                return;
            }
        }

        sessions.add(session);

        sortSessions();

        notifyDataSetChanged();
    }

    /**
     * toId must be non-null because equals is called on it. The first session with a matching id
     * is taken, then the list is re-sorted and redrawn.
     */
    public final void removeSession(String toId) {
        SessionModel session = null;
        for (Iterator it = sessions.iterator();it.hasNext();) {
            SessionModel current = (SessionModel)it.next();
            if (toId.equals(current.sessionId)) {
                session = current;
                break;
            }
        }

        sessions.remove(session);

        sortSessions();

        notifyDataSetChanged();
    }

    /**
     * Linear search by sessionId that returns the first match, or null when none matches.
     */
    public final SessionModel findSession(String toId) {
        for (Iterator it = sessions.iterator();it.hasNext();) {
            SessionModel session = (SessionModel)it.next();
            if (session.sessionId.equals(toId)) {
                return session;
            }
        }
        return null;
    }

    /**
     * Sorts in place with sessionComparator and does not notify; the callers in this class call
     * notifyDataSetChanged right after.
     */
    public final void sortSessions() {
        Collections.sort(sessions, sessionComparator);
    }

    /**
     * Looks only at unReadCount, so a session flagged only by chatGameNotify is not counted here
     * even though the comparator sorts it as unread. An empty list gives false.
     */
    public final boolean hasUnreadSession() {
        if (sessions != null && sessions.size() != 0) {
            for (Iterator it = sessions.iterator();it.hasNext();) {
                SessionModel session = (SessionModel)it.next();
                if (session.unReadCount > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies the given elements in the caller's order without sorting; null or empty input leaves
     * the list empty.
     */
    public final void setSessions(List sessions) {
        this.sessions.clear();

        if (sessions != null && sessions.size() > 0) {
            this.sessions.addAll(sessions);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sessions.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // View holder pattern: a row is inflated only when no view is offered for reuse, and its
        // child views are cached in the tag so reuse skips findViewById.
        SessionListAdapter$ViewHolder holder;
        if (convertView == null) {
            holder = new SessionListAdapter$ViewHolder();

            RelativeLayout rootView = (RelativeLayout)View.inflate(mContext,
                    R.layout.activity_session_list_item,
                    null);
            holder.itemLayout = rootView;

            holder.avatarImage = (RoundedImageView)rootView.findViewById(R.id.head_icon_image_view);
            holder.nameText = (TextView)rootView.findViewById(R.id.username_text_view);
            holder.topTimeText = (TextView)rootView.findViewById(R.id.time_text_view_top);
            holder.bottomTimeText = (TextView)rootView.findViewById(R.id.time_text_view_bottom);
            holder.draftText = (TextView)rootView.findViewById(R.id.draft_text_view);
            holder.badgeImage = (RoundedImageView)rootView.findViewById(R.id.offical_head_icon_image_view);
            holder.thumbnailImage = (RoundedImageView)rootView.findViewById(R.id.research_thumbnail);
            holder.unreadBadgeText = (TextView)rootView.findViewById(R.id.unread_badge_text_view);
            holder.subText = (TextView)rootView.findViewById(R.id.sub_title_text_view);
            holder.summaryText = (TextView)rootView.findViewById(R.id.set_girl_text_view);
            holder.dividerLine = rootView.findViewById(R.id.user_line_title_view);
            holder.bottomLine = rootView.findViewById(R.id.session_last_divider);
            holder.voiceIcon = rootView.findViewById(R.id.voice_icon);
            holder.durationText = (TextView)rootView.findViewById(R.id.voice_duration);

            rootView.setTag(holder);
            convertView = rootView;
        } else {
            holder = (SessionListAdapter$ViewHolder)convertView.getTag();
        }

        // Each branch must reset every view it uses, because a recycled row still carries the
        // previous session's state. A type outside 1 to 5 skips all branches and keeps the old
        // content apart from listeners and dividers.
        final SessionModel session = (SessionModel)sessions.get(position);
        int sessionType = session.type;
        // Types 5 and 4 show an avatar and a feed preview. The top line shows the draft if there
        // is one, otherwise the last message with its status, otherwise the session name or
        // toName.
        if(sessionType == 5 || sessionType == 4) {
            holder.avatarImage.setVisibility(View.VISIBLE);
            holder.avatarImage.loadImage(session.toHead, avatarOptions, null);

            holder.badgeImage.setVisibility(View.INVISIBLE);
            holder.subText.setText("");
            // The badge image is hidden and reset in every type branch, and the sub title is
            // cleared.
            holder.badgeImage.reset();

            // Uses the same unread rule as the comparator, so badged rows are the ones sorted to
            // the top.
            if(session.unReadCount > 0 || session.chatGameNotify == 1)
                holder.unreadBadgeText.setVisibility(View.VISIBLE);
            else 
                holder.unreadBadgeText.setVisibility(View.GONE);

            holder.nameText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(session.draft)) {
                holder.nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                holder.nameText.setText(buildEmotionText("[草稿]" + session.draft));
            } else if (!TextUtils.isEmpty(session.lastMsgText)) {
                setStatusText(holder.nameText, session.lastMsgStatus, session.lastMsgText);
            } else {
                holder.nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                if (!TextUtils.isEmpty(session.name)) {
                    holder.nameText.setText(session.name);
                } else {
                    holder.nameText.setText(session.toName);
                }
            }

            // This type does not use the draft line, so it is hidden and its icon cleared for
            // recycled rows.
            holder.draftText.setVisibility(View.GONE);
            holder.draftText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            holder.topTimeText.setVisibility(View.VISIBLE);
            // A non-positive lastMsgTime shows no time; otherwise DateFormat formats it.
            String text = session.lastMsgTime <= 0 ? "" : DateFormat.formatTime(session.lastMsgTime);
            holder.topTimeText.setText(text);

            holder.bottomTimeText.setVisibility(View.GONE);

            holder.thumbnailImage.setVisibility(View.VISIBLE);
            holder.summaryText.setVisibility(View.VISIBLE);

            // Both an empty feedJson and a null parse result fall back to the fail image and an
            // empty summary.
            if (TextUtils.isEmpty(session.feedJson)) {
                holder.thumbnailImage.setImageResource(R.drawable.common_default_image_fail);
                holder.summaryText.setText("");
            } else {
                FeedItem feedItem = FeedDataParser.parseFeedItem(session.feedJson);
                if (feedItem == null) {
                    holder.thumbnailImage.setImageResource(R.drawable.common_default_image_fail);
                    holder.summaryText.setText("");
                } else {
                    // The thumbnail is a local drawable picked by the feed's backImgSystem and
                    // loaded through a drawable-scheme URI. The options are rebuilt on each bind
                    // with the same values as thumbOptions.
                    int drawableId = SysFeedBgManager.getInstance().getBgRes(feedItem.backImgSystem);
                    LoadOptions options = new LoadOptions();
                    options.loadingResId = R.drawable.common_default_image_fail;
                    options.failResId = R.drawable.common_default_image_fail;

                    int iconSize = (int)mContext.getResources().getDimension(R.dimen.session_list_item_thumbnail_size);
                    options.setRequestSize(iconSize, iconSize);
                    holder.thumbnailImage.loadImage(RecyclingUtils$Scheme.DRAWABLE.wrap(String.valueOf(drawableId)),
                            options, null);
                    // The summary comes from getContent(0). A positive voiceLength shows the voice
                    // icon and a duration, so 12 becomes "12s".
                    String description = feedItem.getContent(0);
                    holder.summaryText.setText(description);
                    if (feedItem.voiceLength > 0) {
                        holder.voiceIcon.setVisibility(View.VISIBLE);
                        holder.durationText.setText(feedItem.voiceLength + "s");
                    } else {
                        holder.voiceIcon.setVisibility(View.GONE);
                    }
                }
            }
        } else if (sessionType == 2 || sessionType == 1) {
            holder.avatarImage.setVisibility(View.VISIBLE);
            holder.avatarImage.loadImage(session.toHead, avatarOptions, null);

            holder.badgeImage.setVisibility(View.INVISIBLE);
            holder.subText.setText("");
            holder.badgeImage.reset();

            if(session.unReadCount > 0 || session.chatGameNotify == 1)
                holder.unreadBadgeText.setVisibility(View.VISIBLE);
            else 
                holder.unreadBadgeText.setVisibility(View.GONE);

            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            if (TextUtils.isEmpty(session.name)) {
                holder.nameText.setText(session.toName);
            } else {
                holder.nameText.setText(session.name);
            }

            holder.draftText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(session.draft)) {
                holder.draftText.setText(buildEmotionText("[草稿]" + session.draft));
                holder.draftText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                // With no draft, the last message fills this line, and a null or empty lastMsgText
                // becomes empty text through buildEmotionText.
                setStatusText(holder.draftText, session.lastMsgStatus, session.lastMsgText);
            }

            holder.topTimeText.setVisibility(View.GONE);

            holder.bottomTimeText.setVisibility(View.VISIBLE);
            String text = session.lastMsgTime <= 0 ? "" : DateFormat.formatTime(session.lastMsgTime);
            holder.bottomTimeText.setText(text);

            holder.thumbnailImage.setVisibility(View.GONE);
            holder.voiceIcon.setVisibility(View.GONE);
            holder.summaryText.setText("");
        } else if(sessionType == 3) {
            holder.avatarImage.setVisibility(View.VISIBLE);
            holder.avatarImage.setImageResource(R.drawable.chat_plane_avater);

            holder.badgeImage.setVisibility(View.INVISIBLE);
            holder.subText.setText("");
            holder.badgeImage.reset();

            if(session.unReadCount > 0 || session.chatGameNotify == 1)
                holder.unreadBadgeText.setVisibility(View.VISIBLE);
            else 
                holder.unreadBadgeText.setVisibility(View.GONE);

            holder.nameText.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(session.lastMsgText)) {
                holder.nameText.setText("这是一条纸飞机聊天");
                holder.nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else if (!TextUtils.isEmpty(session.draft)) {
                holder.nameText.setText(buildEmotionText("[草稿]" + session.draft));
                holder.nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                setStatusText(holder.nameText, session.lastMsgStatus, session.lastMsgText);
            }

            holder.draftText.setVisibility(View.GONE);
            holder.draftText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            holder.topTimeText.setVisibility(View.VISIBLE);
            String text = session.lastMsgTime <= 0 ? "" : DateFormat.formatTime(session.lastMsgTime);
            holder.topTimeText.setText(text);

            holder.bottomTimeText.setVisibility(View.GONE);
            holder.thumbnailImage.setVisibility(View.VISIBLE);
            holder.summaryText.setVisibility(View.VISIBLE);
            holder.voiceIcon.setVisibility(View.GONE);

            // paperPlaneImg is loaded with thumbOptions; the summary stays empty for this type
            // either way.
            if (TextUtils.isEmpty(session.paperPlaneImg)) {
                holder.thumbnailImage.setImageResource(R.drawable.common_default_image_fail);
                holder.summaryText.setText("");
            } else {
                holder.thumbnailImage.loadImage(session.paperPlaneImg, thumbOptions, null);
                String description = "";
                holder.summaryText.setText(description);
            }
        }

        // A new listener on each bind captures this row's session, so a recycled view opens the
        // session it now shows.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ChatActivity.start(mContext, session);
            }
        });

        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                // Looks up the session by position again when pressed, rather than using the one
                // captured for the click listener.
                final SessionModel clickItem = (SessionModel)sessions.get(position);
                final String[] menuItems = {"删除", "取消"};
                AlertDialog.Builder dlgbuilder = new AlertDialog.Builder(mContext);
                dlgbuilder.setTitle("会话操作");
                dlgbuilder.setItems(menuItems, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes menuItems, so delete is entry 0. Only that entry acts,
                        // passing the id to ChatSessionManager.deleteSession; this adapter's list
                        // is not changed here.
                        String item = menuItems[which];
                        if (item.equals("删除")) {
                            ChatSessionManager.deleteSession(clickItem.sessionId, null);
                        } else if (item.equals("取消")) {
                            // 取消：不做处理
                        }
                    }
                });
                dlgbuilder.create();
                dlgbuilder.show();
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }

        });
        
        // Only the last row shows bottomLine instead of dividerLine: with 5 sessions, rows 0 to 3
        // get the divider and row 4 gets the bottom line.
        if (position != sessions.size() - 1) {
            holder.dividerLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.dividerLine.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
