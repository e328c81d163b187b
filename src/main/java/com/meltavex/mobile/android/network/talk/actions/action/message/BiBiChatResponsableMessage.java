/*
 * Sends a chat Message through the retrying response handling of ResponsableNodeMessage, and on
 * each retry writes the attempt count into the node's retry field as a string, so attempt 2
 * becomes "2", before storing the node back.
 */
package com.meltavex.mobile.android.network.talk.actions.action.message;

import com.meltavex.mobile.android.network.talk.ResponsableNodeMessage;
import com.meltavex.mobile.android.network.talk.ResponseActionHandler;
import com.meltavex.mobile.android.network.talk.xmpp.node.Message;

public class BiBiChatResponsableMessage extends ResponsableNodeMessage{

	public BiBiChatResponsableMessage(Message node,
			ResponseActionHandler handler) {
		super(node, handler, true);
	}

	
	@Override
	public void onRetry(int times) {
		super.onRetry(times);
		Message message = (Message)this.getNode();
		message.retry = String.valueOf(times);
		this.setNode(message);
	}
}
