/*
 * Receives chat messages with ack "0", turns them into history rows and passes the rows to a
 * subclass through handleModules. Each message's id is compared with the highest id stored locally
 * for its session. Older or equal ids are dropped, a contiguous or first message is saved, and a
 * gap sends an Iq request for the missing range. A static list of session ids is shared by all
 * instances and allows only one such request per session until a status update clears it.
 */
package com.meltavex.mimi.android.talk.action;

import android.text.TextUtils;

import com.meltavex.mimi.android.talk.chat.ChatLog;
import com.meltavex.mobile.android.network.talk.Action;
import com.meltavex.mobile.android.network.talk.actions.action.responsable.IqNodeMessage;
import com.meltavex.mobile.android.network.talk.db.BiBiTalkDAO;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiMessageHistory;
import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;
import com.meltavex.mobile.android.network.talk.xmpp.node.Iq;
import com.meltavex.mobile.android.network.talk.xmpp.node.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseRecvBiBiMessageAction extends Action {
	/**
	 * Holds sessions with a lost-message request outstanding. An id is added before the request is
	 * sent and removed when that request reports status 3, 5 or 6.
	 */
	private static ArrayList pendingSessionIds = new ArrayList();
	
    public BaseRecvBiBiMessageAction() {
        super(Message.class);
    }

    private void saveModulesFromNode(Message message) {
    	List<BiBiMessageHistory> saveDatas = BiBiMessageHistory.getModulesFromNode(message);
    	if(!saveDatas.isEmpty()) {
    		handleModules(saveDatas);
    	}
    }
    
    public abstract void handleModules(List<BiBiMessageHistory> saveDatas);
    
    /**
     * Adding is idempotent, so a session appears at most once. Removal goes through the iterator
     * so matching entries can be dropped during the walk.
     */
    public static void setSessionPending(String sessionId, boolean pending) {
        if (pending) {
            if (!pendingSessionIds.contains(sessionId)) {
                pendingSessionIds.add(sessionId);
            }
        } else {
            Iterator iter = pendingSessionIds.iterator();
            while (iter.hasNext()) {
                String elem = (String) iter.next();
                if (elem.equals(sessionId)) {
                    iter.remove();
                }
            }
        }
    }

    @Override
    public boolean checkActionType(XMPPNode node) {
        Message message = (Message) node;
        String type  = message.type;
        String ack = message.ack;
        ChatLog.e("BaseRecvBiBiMessageAction checkActionType type = %s ack = %s",type,ack);
        return type.equals("chat") && ack.equals("0");
    }

    @Override
    public void onRecvNode(XMPPNode node) {
        Message message = (Message) node;
        ChatLog.e("BaseRecvBiBiMessageAction onRecvNode message = %s",message.toXMLString());
        
        // 先存数据
        if (message.identity.equals("1") || (message.offline != null && message.offline.equals("true"))) {
        	// Messages with identity "1" or flagged offline are saved here, before and regardless
        	// of the id comparison below.
        	saveModulesFromNode(message);
        }
        
        String sessionId = message.sid;
        // An empty last id becomes 0, which the branch below treats as having no predecessor. The
        // msg id itself must parse as a long.
        long serverLastMsgId = Long.parseLong(TextUtils.isEmpty(message.getLastMsgId()) ? "0" : message.getLastMsgId());
        long serverMsgId = Long.parseLong(message.getMsgId());
        long localMsgId = BiBiTalkDAO.getLocalMaxMsgId(sessionId);
        ChatLog
                .d("BaseRecvBiBiMessageAction 开始处理服务器下发的消息(session id :%s)",
                        sessionId);
        // Example with local max 10: server id 9 or 10 is dropped, and id 11 with last id 10 is
        // saved. Id 15 with last id 12 leaves a gap and requests the messages between 10 and 15. A
        // local max of 0 or a server last id of 0 also saves directly.
        if (serverMsgId <= localMsgId) {
            ChatLog.d("BaseRecvBiBiMessageAction server.msgid(%d) <= local.max(%d)",
                    serverMsgId, localMsgId);
            // 丢弃
        } else if (serverLastMsgId == localMsgId || localMsgId == 0
                || serverLastMsgId == 0) {
            ChatLog
                    .d("BaseRecvBiBiMessageAction server.last(%d) == local.max(%d) || local.last == 0, update...",
                            serverLastMsgId, localMsgId);
            // 存入本地数据
            saveModulesFromNode(message);
        } else {
            ChatLog
                    .d("BaseRecvBiBiMessageAction server.last(%d) > local.max(%d) (need obtain lost messages)",
                            serverLastMsgId, localMsgId);
            // 获取服务器中丢失的数据
            if (!pendingSessionIds.contains(sessionId)) {
                // The session is marked pending before sending. Another gapped message for it that
                // arrives before the reply then sends no second request.
                setSessionPending(sessionId, true);
                // The request spans from the local max to the new server id. The handler built for
                // this session is attached to process the reply.
                Iq iq = ObtainMessageActionHandler.buildLostMessagesIq(sessionId, localMsgId, serverMsgId);
                IqNodeMessage messageToServer = new IqNodeMessage(iq,new ObtainMessageActionHandler(sessionId)) {
                    
                    // An instance initializer copies the session id into a field so that
                    // onStatusChanged can clear that session later.
                    private String pendingSessionId;
                    {
                        this.pendingSessionId = sessionId;
                    }

                    @Override
                    public void onStatusChanged(int status) {
                        super.onStatusChanged(status);
                        switch (status) {
                        // Any of these statuses frees the session so that a later gap can request
                        // again. Other statuses keep it pending.
                        case 3:
                        case 5:
                        case 6:
                            setSessionPending(pendingSessionId, false);
                            break;
                        }
                    }
                    
                };
                messageToServer.send();
            }
        }
    }
}
