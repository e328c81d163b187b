/*
 * Matches an incoming iq to the request it answers. sentNode must be an iq with a non-null id
 * equal to the incoming id, and the incoming type must be result or error. Any iq with another
 * type is never taken as the answer.
 */
package com.meltavex.mobile.android.network.talk.actions.action.responsable;

import com.meltavex.mobile.android.network.talk.ResponseActionHandler;
import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;
import com.meltavex.mobile.android.network.talk.xmpp.node.Iq;

/**
 * Handles the answer to an iq: the result or error iq with the sent iq's id.
 */
public abstract class BaseIqResponseActionHandler extends ResponseActionHandler {
    public BaseIqResponseActionHandler() {
        super(Iq.class);
    }

    @Override
    public boolean checkActionType(XMPPNode node) {
        Iq iq = (Iq) node;
        return sentNode != null && ((Iq) sentNode).id != null && ((Iq) sentNode).id.equals(iq.id)
                && ("result".equals(iq.type) || "error".equals(iq.type));
    }
}
