/*
 * Entry of a query: its attributes as strings, and a message child, if any, in the message field.
 */
package com.meltavex.mobile.android.network.talk.xmpp.node;

import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;

public class Item extends XMPPNode {
    public String id;
    public String msgId;
    public String localMaxMsgId;
    public String count;
    public Message message;

    public Item() {
        super("item");
    }
}
