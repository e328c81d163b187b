/*
 * Typed body element: its type attribute, pushMessage children gathered in pushMessages, and a
 * text child filled by addChild.
 */
package com.meltavex.mobile.android.network.talk.xmpp.node;

import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;

import java.util.ArrayList;

public class Body extends XMPPNode {
    public String type;
    public ArrayList<PushMessage> pushMessages = new ArrayList<PushMessage>();
    /**
     * The plain-text form of a message.
     */
    public XMPPNode text;

    public Body() {
        super("body");
    }
}
