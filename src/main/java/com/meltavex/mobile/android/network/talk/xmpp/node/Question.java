/*
 * Question element of a game body, exposing its font child as a field.
 */
package com.meltavex.mobile.android.network.talk.xmpp.node;

import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;

public class Question extends XMPPNode {
    public XMPPNode font;

    public Question() {
        super("question");
    }
}
