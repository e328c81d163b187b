/*
 * Base for handlers that wait for the server's acknowledgement of a sent chat message. A reply
 * matches when its local id equals that of the sent node. Matched replies with usable keys go to
 * handleSendResponse. Replies with a zero or empty key count as error nodes, which onRecvErrorNode
 * reports to onSendResult as a failed send.
 */
package com.meltavex.mimi.android.talk.action;

import android.text.TextUtils;

import com.meltavex.mimi.android.talk.chat.ChatLog;
import com.meltavex.mobile.android.network.talk.ResponseActionHandler;
import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;
import com.meltavex.mobile.android.network.talk.xmpp.node.Message;

public abstract class ChatSendReponseActionHandler extends
        ResponseActionHandler {
	
    public ChatSendReponseActionHandler() {
        super(Message.class);
    }

    // 如果服务端返回的msgKey等于0或者lastMsgkey、msgKey为空则不处理
    @Override
    public final boolean isErrorNode(XMPPNode node) {
        Message message = (Message) node;
        String msgKey = message.msgkey;
        if ("0".equals(msgKey) || TextUtils.isEmpty(message.lastMsgkey)||TextUtils.isEmpty(msgKey)) {
            return true;
        }
        return false;
    }

    @Override
    public final void onRecvErrorNode(XMPPNode node) {
        // 收到error消息时按发送失败处理
        Message message = (Message) node;
        // The base class's error handling runs first, and only then is the subclass told the send
        // failed.
        super.onRecvErrorNode(message);
        onSendResult(message, false);
    }

    public abstract void handleSendResponse(Message message);

    @Override
    public final void onProcessNode(XMPPNode node) {
        Message message = (Message) node;
        ChatLog.e("ChatSendReponseActionHandler onProcessNode message = %s", message.toXMLString());

        handleSendResponse(message);
    }

    public abstract void onSendResult(Message message, boolean status);

    @Override
    public boolean checkActionType(XMPPNode node) {
        Message message = (Message) node;
        // localId需与发送出去的消息一致
        if(message.richBody != null && message.ack.equals("1")&&message.richBody.localId.equals(((Message) sentNode).richBody.getLocalId())&&message.identity.equals("1")){
           return true;
        }else{
        	return false;
        }
    }
}
