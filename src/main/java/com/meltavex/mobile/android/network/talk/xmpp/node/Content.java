/*
 * Content element of a game body, exposing its font child as a field.
 */
package com.meltavex.mobile.android.network.talk.xmpp.node;

import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;

public class Content extends XMPPNode {
    public XMPPNode font;

    public Content() {
        super("content");
    }
}
