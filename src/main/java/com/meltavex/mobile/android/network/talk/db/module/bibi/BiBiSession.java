/*
 * Maps one chat_session row holding a per-conversation summary: the last message's type, text,
 * time, key and status, plus draft, unread count and a game notice flag. Message and game saves
 * call the static updateSession overloads, which load the session by sid and rewrite the summary;
 * nothing happens when no session row exists.
 */
package com.meltavex.mobile.android.network.talk.db.module.bibi;

import android.text.TextUtils;

import com.meltavex.mimi.android.R;
import com.meltavex.mobile.android.network.talk.TalkManager;
import com.meltavex.mobile.android.network.talk.db.BiBiTalkDAO;
import com.meltavex.mobile.android.network.talk.db.MessageDirection;
import com.meltavex.mobile.android.network.talk.db.MessageStatus;
import com.meltavex.mobile.android.network.talk.db.MessageType;
import com.meltavex.mobile.android.network.talk.db.orm.Model;
import com.meltavex.mobile.android.network.talk.db.orm.annotation.Column;
import com.meltavex.mobile.android.network.talk.db.orm.annotation.Table;

@Table("chat_session")
public final class BiBiSession extends Model {
	
    public String firstMessage;

    @Column("draft")
    public String draft;
    @Column(notNull = true, unique = true, value = "sid")
    public String sid;
    @Column("name")
    public String name;
    @Column("paper_plane_img")
    public String paperPlaneImg;
    @Column("feed")
    public String feedJson;
    @Column("last_msg_direction")
    public MessageDirection lastMsgDirection;
    @Column("last_msg_key")
    public long lastMsgKey;
    @Column("last_msg_type")
    public MessageType lastMsgType;
    @Column("last_msg_text")
    public String lastMsgText;
    @Column("last_msg_time")
    public long lastMsgTime;
    @Column("last_msg_status")
    public MessageStatus lastMsgStatus;
    @Column("to_name")
    public String toName;
    @Column("to_head")
    public String toHead;
    @Column("type")
    public Integer type = 1;
    @Column("draft_time")
    public long draftTime;
    /**
     * Summed by getTotalUnreadCount, and any non-zero value counts the session as unread.
     */
    @Column("unread_count")
    public Integer unReadCount = 0;
    @Column("meta")
    public String meta;
    @Column("is_chat_game_notify")
    public boolean isChatGameNotify = false;//该会话是否有未显示的game

    public static void updateSession(BiBiMessageHistory msg) {
        BiBiSession session = (BiBiSession) BiBiSession.load(BiBiSession.class, "sid = ?", msg.sessionId);
        if (session != null) {
            // A message still sending is copied in directly; any other save reloads the newest
            // non-INFO message through update instead.
            if (msg.direction == MessageDirection.SEND_TO_SERVER && msg.status == MessageStatus.SEND_ING) {
                session.loadFromMessageHistory(msg);
                session.save();
            } else {
                session.update();
            }
        }
    }

    /**
     * Presets the summary for a first outgoing text that is still sending, stamped with the
     * current time.
     */
    public final void initFromFirstMessage(String messageHistoryStr) {
        this.lastMsgType = MessageType.TEXT;
        this.lastMsgDirection = MessageDirection.SEND_TO_SERVER;
        this.lastMsgTime = System.currentTimeMillis();
        this.lastMsgText = messageHistoryStr;
        this.lastMsgStatus = MessageStatus.SEND_ING;
    }

    /**
     * A null message, as when a session has no messages, resets the summary to an empty received
     * TEXT entry without touching lastMsgStatus.
     */
    public final void loadFromMessageHistory(BiBiMessageHistory lastMsg) {
        if (lastMsg == null) {
            this.lastMsgType = MessageType.TEXT;
            this.lastMsgDirection = MessageDirection.RECV_FROM_SERVER;
            this.lastMsgTime = 0;
            this.lastMsgKey = 0;
            this.lastMsgText = "";
        } else {
            this.lastMsgType = lastMsg.type;
            this.lastMsgDirection = lastMsg.direction;
            this.lastMsgTime = lastMsg.timeStamp;
            this.lastMsgKey = lastMsg.msgKey;
            switch (this.lastMsgType) {
                case TEXT:
                    this.lastMsgText = lastMsg.data0;
                    break;
                case IMAGE:
                	// data6 equal to "1" shows the emotion label; any other image shows the image
                	// label.
                	if (!TextUtils.isEmpty(lastMsg.data6) && lastMsg.data6.equals("1")) {
                		this.lastMsgText = TalkManager.getString(R.string.session_last_msg_emotion);
					}else {
                		this.lastMsgText = TalkManager.getString(R.string.session_last_msg_image);
					}
                    break;
                    
                case OTHER:
                    this.lastMsgText = lastMsg.data0;
                    break;

                // INFO keeps the previous preview text, only turning null into an empty string.
                case INFO:
                	if (TextUtils.isEmpty(lastMsgText)) {
                		lastMsgText = "";
					}
                    break;

                default:
                    this.lastMsgText = "";
                    break;
            }
            // INFO messages leave the last status as it was.
            if (lastMsgType != MessageType.INFO) {
                this.lastMsgStatus = lastMsg.status;
            }
        }
    }

    public static void updateSession(ChatGame game) {
        BiBiSession session = (BiBiSession) BiBiSession.load(BiBiSession.class, "sid = ?", game.sessionId);
        if (session != null) {
            // 1: 可生成通知, 3: 发送失败
            if (game.localState == 1 || game.localState == 3) {
                // Moving lastMsgTime to now lifts the session in SESSION_ORDER among sessions with
                // the same draft_time, and the flag marks it for getChatGameNotifySessionCount;
                // other states change nothing.
                session.lastMsgTime = System.currentTimeMillis();
                session.isChatGameNotify = true;
                session.save();
            } 

        }
    }

    public final void update() {
        // getLastMessage skips INFO rows, so an INFO message never becomes the preview through
        // this path.
        BiBiMessageHistory lastMessageHistory = BiBiTalkDAO.getLastMessage(this.sid);
        loadFromMessageHistory(lastMessageHistory);
        save();
    }
}
