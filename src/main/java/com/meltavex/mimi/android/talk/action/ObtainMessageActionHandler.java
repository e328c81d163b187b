package com.meltavex.mimi.android.talk.action;

import com.meltavex.mimi.android.talk.chat.ChatLog;
import com.meltavex.mimi.android.talk.chat.ChatMessageManager;
import com.meltavex.mimi.android.talk.chat.ChatSessionManager;
import com.meltavex.mobile.android.network.talk.TalkManager;
import com.meltavex.mobile.android.network.talk.actions.action.responsable.BaseIqResponseActionHandler;
import com.meltavex.mobile.android.network.talk.db.BiBiTalkDAO;
import com.meltavex.mobile.android.network.talk.db.MessageDirection;
import com.meltavex.mobile.android.network.talk.db.MessageStatus;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiMessageHistory;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiSession;
import com.meltavex.mobile.android.network.talk.db.orm.Model;
import com.meltavex.mobile.android.network.talk.db.orm.query.Delete;
import com.meltavex.mobile.android.network.talk.db.orm.query.Update;
import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;
import com.meltavex.mobile.android.network.talk.xmpp.node.Iq;
import com.meltavex.mobile.android.network.talk.xmpp.node.Item;
import com.meltavex.mobile.android.network.talk.xmpp.node.Message;
import com.meltavex.mobile.android.network.talk.xmpp.node.Query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ObtainMessageActionHandler extends BaseIqResponseActionHandler {
    
    /**
     * Orders messages by ascending lastMsgkey. Every lastMsgkey must be a numeric string.
     */
    private static Comparator localMsgComparator = new Comparator() {
        @Override
        public final int compare(Object o1, Object o2) {
            Message lmsg1 = (Message) o1;
            Message lmsg2 = (Message) o2;
            return (int) (Long.parseLong(lmsg1.lastMsgkey) - Long.parseLong(lmsg2.lastMsgkey));
        }
    };

    /**
     * Session whose fetched messages this handler stores and refreshes.
     */
    private String sessionId;

    public ObtainMessageActionHandler(String sessionId) {
        this.sessionId = sessionId;
    }

    // 构造获取session下丢失消息的Iq请求
    public static Iq buildLostMessagesIq(String sessionId, long localLastMsgId,
            long serverLastMessageId) {
        Iq iq = new Iq();
        iq.from = String.format("%d@%s", TalkManager.INSTANCE.getUserId(),
                "im.example");
        iq.to = "";
        iq.type = "get";
        iq.query = new Query();
        iq.query.xmlns = "http://talk.example/lostmsgs";
        Item item = new Item();
        item.id = sessionId;
        item.msgId = String.valueOf(localLastMsgId);
        item.localMaxMsgId = String.valueOf(serverLastMessageId);
        item.count = "15";
        iq.query.items.add(item);
        return iq;
    }

    /**
     * Every module parsed from the message is saved and returned for unread counting.
     */
    private static List saveMessages(Message msg) {
        List modules = BiBiMessageHistory.getModulesFromNode(msg);
        for (Iterator iterator = modules.iterator(); iterator.hasNext();) {
            BiBiMessageHistory module = (BiBiMessageHistory) iterator.next();
            module.save();
        }
        return modules;
    }

    private static int getUnreadCount(List localMsgs) {
        int unreadCount = 0;
        for (Iterator iterator = localMsgs.iterator(); iterator.hasNext();) {
            BiBiMessageHistory msg = (BiBiMessageHistory) iterator.next();
            // Anything not sent by this user counts as unread.
            if (msg.direction != MessageDirection.SEND_TO_SERVER) {
                unreadCount++;
            }
        }
        return unreadCount;
    }

    /*
     * 若本地最大msgid小于获取到的消息中最旧的lastMsgid，说明本地拼接失败，
     * 先清除session下的有效消息；然后保存获取到的消息，更新未读数，
     * 并把发送失败消息的msg_key更新为最新消息的msgkey
     */
    private void storeReceivedMessages(List msgList) {
        // An empty reply stores nothing and leaves the unread count unchanged. onProcessNode still
        // refreshes both managers.
        if (msgList.isEmpty()) {
            // 保存失败
        } else {
            long localLastMsgId = BiBiTalkDAO.getLocalMaxMsgId(sessionId);
            // After sorting, index 0 holds the smallest lastMsgkey, the predecessor of the oldest
            // fetched message.
            Collections.sort(msgList, localMsgComparator);
            long newestMsgId = Long
                    .parseLong(((Message) msgList.get(0)).lastMsgkey);
            ChatLog.d(
                    "ObtainMessageActionHandler 获取最新消息中的最旧的lastMsgid(%d)",
                    newestMsgId);
            List localMsgs = new ArrayList();
            // With local max 42 and smallest fetched lastMsgkey 50, messages 43 to 50 are missing,
            // so local history cannot be joined. With 42 and 42 it joins and nothing is cleared.
            boolean clear = localLastMsgId < newestMsgId;
            if (clear) {
                ChatLog.d(
                        "ObtainMessageActionHandler 本地拼接失败，清除session(%s)下的有效消息",
                        sessionId);
                // 清楚当前session下的失败和发送成功的消息
                new Delete().from(BiBiMessageHistory.class).where(
                        "sid = ? and (direction = ? or (direction = ? and status <> ?)) ",
                        sessionId, MessageDirection.RECV_FROM_SERVER,
                        MessageDirection.SEND_TO_SERVER, MessageStatus.SEND_ING)
                        .execute();
            }
            for (Iterator iterator = msgList.iterator(); iterator.hasNext();) {
                Message msg = (Message) iterator.next();

                List saveMessages = saveMessages(msg);
                localMsgs.addAll(saveMessages);
            }
            int unreadCount = getUnreadCount(localMsgs);
            // The session row must already exist, or the unread update throws.
            BiBiSession session = (BiBiSession) Model.load(BiBiSession.class, "sid = ?",
                    sessionId);
            session.unReadCount += unreadCount;
            session.save();
            // update local.last
            long localLastId = Long
                    .parseLong(((Message) msgList.get(msgList.size() - 1)).msgkey);
            new Update(BiBiMessageHistory.class).set("msg_key = ?", localLastId)
                    .where("sid = ? and status = ?", sessionId,
                            MessageStatus.SEND_FAILED).execute();
            ChatLog.d("ObtainMessageActionHandler 保存完成：local.last=%d",
                    localLastId);
        }
    }

    @Override
    public final void onProcessNode(XMPPNode node) {
        Iq iq = (Iq) node;
        ChatLog
                .e("ObtainMessageActionHandler onProcessNode node = %s",
                        iq.toXMLString());

        List msgs = new ArrayList();
        List msgList = iq.query.items;
        // Each item carries one message, and all are stored in a single pass.
        for (Iterator iterator = msgList.iterator(); iterator.hasNext();) {
            Item item = (Item) iterator.next();
            msgs.add(item.message);
        }
        storeReceivedMessages(msgs);
        ChatSessionManager.getInstance().refreshSession(sessionId);
        ChatMessageManager.getInstance().notifyMessagesObtained(sessionId);
    }
}
