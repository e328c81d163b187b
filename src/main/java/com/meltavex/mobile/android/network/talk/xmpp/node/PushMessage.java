/*
 * Element named pushMessage. StanzaReader creates it by that exact name, and Body gathers it in
 * pushMessages.
 */
package com.meltavex.mobile.android.network.talk.xmpp.node;

import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;

/**
 * Its value is the JSON of one push notification.
 */
public class PushMessage extends XMPPNode {
    public PushMessage() {
        super("pushMessage");
    }
}
