/*
 * Reports whether an Iq node has type "error"; any node that is not an Iq fails the cast and
 * throws.
 */
package com.meltavex.mobile.android.network.talk;

import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;
import com.meltavex.mobile.android.network.talk.xmpp.node.Iq;

/**
 * A Iq of type "error" is an error.
 */
final class Action$1 implements Action$ICheckErrorCode {
    @Override
    public boolean isError(XMPPNode node) {
        return "error".equals(((Iq) node).type);
    }
}
