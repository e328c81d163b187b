/*
 * Reports whether a Presence node has type "error"; any node that is not a Presence fails the cast
 * and throws.
 */
package com.meltavex.mobile.android.network.talk;

import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;
import com.meltavex.mobile.android.network.talk.xmpp.node.Presence;

/**
 * A Presence of type "error" is an error.
 */
final class Action$3 implements Action$ICheckErrorCode {
    @Override
    public boolean isError(XMPPNode node) {
        return "error".equals(((Presence) node).type);
    }
}
