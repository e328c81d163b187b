/*
 * Exposes the node that was sent, and is told once the answer to it has been handled.
 */
package com.meltavex.mobile.android.network.talk.eventhandler;

import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;

/**
 * A stanza sent to the server that waits for an answer.
 */
public interface IMessage {
    XMPPNode getNode();

    /**
     * Called on the event thread once the answer has been handled.
     */
    void onResponse();
}
