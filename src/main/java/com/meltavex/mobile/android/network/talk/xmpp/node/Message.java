/*
 * Message stanza with each attribute as a String field, and its richbody and body children in
 * typed fields filled during parsing.
 */
package com.meltavex.mobile.android.network.talk.xmpp.node;

import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;

public class Message extends XMPPNode {
    public String from;
    public String to;
    public String sid;
    public String type;
    public String fname;
    public String stype;
    public String identity;
    public String retry;
    public String time;
    public String legal;
    public String msgkey;
    public String lastMsgkey;
    public String ack;
    public String offline;
    public RichBody richBody;
    public Body body;

    public Message() {
        super("message");
    }

    /**
     * Both getters return the raw key strings unconverted, null when the attribute is absent.
     */
    public String getMsgId() {
        return msgkey;
    }

    public String getLastMsgId() {
        return lastMsgkey;
    }
}
