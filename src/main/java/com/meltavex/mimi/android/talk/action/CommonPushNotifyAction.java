/*
 * Turns incoming body nodes of type "pushcommon" into notifications, one for each push message the
 * body carries. Each notification is shown through CommonPushNewsManager using that message's
 * value.
 */
package com.meltavex.mimi.android.talk.action;

import com.meltavex.mimi.android.commonpush.CommonPushNewsManager;
import com.meltavex.mobile.android.network.talk.Action;
import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;
import com.meltavex.mobile.android.network.talk.xmpp.node.Body;
import com.meltavex.mobile.android.network.talk.xmpp.node.PushMessage;

import java.util.ArrayList;

public class CommonPushNotifyAction extends Action {

    public CommonPushNotifyAction() {
        super(Body.class);
    }

    @Override
    public boolean checkActionType(XMPPNode node) {
        Body body = (Body) node;
        // The constant is on the left of equals, so a body with no type is rejected rather than
        // throwing.
        if("pushcommon".equals(body.type)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRecvNode(XMPPNode node) {
        Body body = (Body) node;
        ArrayList<PushMessage> pushMsgs = body.pushMessages;
        // Notifications follow the order of the list, and an empty list shows none.
        for(PushMessage pushMsg : pushMsgs) {
            CommonPushNewsManager.getInstance().showCommonPushNotification(pushMsg.getValue());
        }
    }
}
