/*
 * Static read queries over the chat tables used by the message and session models: ORM selects
 * return message, session and game rows, while counts, sums and single values go through raw SQL
 * read by queryLong or queryString. The order constants fix how rows are sorted, so callers that
 * take the first row of a descending query get the newest message.
 */
package com.meltavex.mobile.android.network.talk.db;

import android.database.Cursor;

import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiMessageHistory;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiSession;
import com.meltavex.mobile.android.network.talk.db.module.bibi.ChatGame;
import com.meltavex.mobile.android.network.talk.db.orm.query.Select;
import com.meltavex.mobile.android.network.talk.db.orm.util.SQLiteUtils;

import java.util.List;

public class BiBiTalkDAO {
    /**
     * Id breaks ties between rows that share a msg_key, as happens when unsent messages borrow the
     * local maximum key.
     */
    public static final String ASC_MESSAGE_ORDER = "msg_key ASC, Id ASC";
    public static final String DESC_MESSAGE_ORDER = "msg_key DESC, Id DESC";
    /**
     * Sessions with the most recent draft come first; last_msg_time only orders sessions whose
     * draft_time is equal.
     */
    public static final String SESSION_ORDER = "draft_time DESC, last_msg_time DESC";

    public static int getChatGameNotifySessionCount() {
        return (int) queryLong("select COUNT(*) from chat_session where is_chat_game_notify = ?", new String[]{"1"});
    }
    
    /**
     * 获取未通知的gamecount
     */
    public static int getNotifyChatGameCount(long tenMinuteAgo) {
    	// Counts games received (not owned) in local state 1 and sent after the cutoff, plus every
    	// game in state 3 whatever its time.
    	return (int) queryLong("select COUNT(*) from chat_game where (is_game_owner = 0 and local_state = ? and send_time > ?) or local_state = ?", new String[]{"1", String.valueOf(tenMinuteAgo), "3"});
    }
    
    /**
     * 获取所有未通知的会话数量
     */
    public static int getChatGameNotifySessionCount(long tenMinuteAgo) {
    	// Same filter as getNotifyChatGameCount, but counts sessions, so three matching games in
    	// one session count once.
    	return (int) queryLong("select COUNT(distinct sid) from chat_game where (is_game_owner = 0 and local_state = ? and send_time > ?) or local_state = ?", new String[]{"1", String.valueOf(tenMinuteAgo), "3"});
    }

    public static List getChatGamesBySessionId(String sessionId) {
        return new Select().from(ChatGame.class).where("sid = ?", sessionId).execute(false);
    }

    public static BiBiMessageHistory getLastMessage(String sessionId) {
        return (BiBiMessageHistory) new Select().from(BiBiMessageHistory.class)
                .where("sid = ? and type <> ?", sessionId, MessageType.INFO.name()).orderBy(DESC_MESSAGE_ORDER)
                .executeSingle();
    }

    /**
     * Newest first; quantity 20 with offset 40 returns the 41st to 60th newest messages.
     */
    public static List getLastMessagesBySessionId(String sessionId, int quantity, int offset) {
        return new Select().from(BiBiMessageHistory.class).where("sid = ?", sessionId).limit(quantity).offset(offset)
                .orderBy(DESC_MESSAGE_ORDER).execute(false);
    }

    public static BiBiMessageHistory getLastUnreadMessage(String sessionId) {
        return (BiBiMessageHistory) new Select().from(BiBiMessageHistory.class)
                .where("sid = ? and direction = ? and type <> ?", sessionId, MessageDirection.RECV_FROM_SERVER.name(),
                        MessageType.INFO.name())
                .orderBy(DESC_MESSAGE_ORDER).executeSingle();
    }

    public static long getLocalMaxMsgId(String sessionId) {
        return queryLong("select MAX(msg_key) from chat_message where sid = ?", new String[]{sessionId});
    }

    public static List getSessionList() {
        return new Select().from(BiBiSession.class).orderBy(SESSION_ORDER).execute();
    }

    /**
     * Counts only received, non-INFO messages, not every message in the session.
     */
    public static int getTotalMessageCount(String sessionId) {
        return (int) queryLong("select COUNT(*) from chat_message where sid = ? and direction = ? and type <> ?", new String[]{sessionId, MessageDirection.RECV_FROM_SERVER.name(), MessageType.INFO.name()});
    }

    public static int getTotalUnreadCount() {
        return (int) queryLong("select SUM(unread_count) from chat_session", null);
    }
    
    public static int getTotalUnreadSessionCount() {
        return (int) queryLong("select COUNT(*) from chat_session where unread_count <> 0", null);
    }

    public static int getUnreadCount(String sessionId) {
        // A sid with no session row gives 0, since queryLong then finds no first row.
        return (int) queryLong("select unread_count from chat_session where sid = ?", new String[]{sessionId});
    }

    /**
     * Reads column 0 of the first result row as a long and returns 0 when the query yields no
     * rows; the cursor is closed in finally even if reading throws.
     */
    public static long queryLong(String sql, String[] args) {
        long count = 0;
        Cursor cur = SQLiteUtils.querySql(sql, args);
        try {
            if (cur.moveToFirst()) {
                count = cur.getLong(0);
            }
        } finally {
            cur.close();
        }
        return count;
    }

    /**
     * Same as queryLong but returns null when there is no row.
     */
    public static String queryString(String sql, String[] args) {
        String count = null;
        Cursor cur = SQLiteUtils.querySql(sql, args);
        try {
            if (cur.moveToFirst()) {
                count = cur.getString(0);
            }
        } finally {
            cur.close();
        }
        return count;
    }
}
