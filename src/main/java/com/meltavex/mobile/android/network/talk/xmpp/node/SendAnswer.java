/*
 * Element named sendAnswer, keeping its font and img children each in a field.
 */
package com.meltavex.mobile.android.network.talk.xmpp.node;

import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;

public class SendAnswer extends XMPPNode {
    public XMPPNode font;
    public Img img;

    public SendAnswer() {
        super("sendAnswer");
    }
}
