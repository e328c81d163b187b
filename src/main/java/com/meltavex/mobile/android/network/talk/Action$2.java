/*
 * Reports whether a Message node has type "error"; any node that is not a Message fails the cast
 * and throws.
 */
package com.meltavex.mobile.android.network.talk;

import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;
import com.meltavex.mobile.android.network.talk.xmpp.node.Message;

/**
 * A Message of type "error" is an error.
 */
final class Action$2 implements Action$ICheckErrorCode {
    @Override
    public boolean isError(XMPPNode node) {
        return "error".equals(((Message) node).type);
    }
}
