/*
 * Decides whether a received node of one stanza kind is an error.
 */
package com.meltavex.mobile.android.network.talk;

import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;

public interface Action$ICheckErrorCode {
    boolean isError(XMPPNode node);
}
