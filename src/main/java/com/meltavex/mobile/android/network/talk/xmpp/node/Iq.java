/*
 * Request or reply element: id, from, to and type are attributes, and a query child lands in the
 * query field.
 */
package com.meltavex.mobile.android.network.talk.xmpp.node;

import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;

public class Iq extends XMPPNode {
    /**
     * Echoed by the server in the answer.
     */
    public String id;
    public String from;
    public String to;
    public String type;
    public Query query;

    public Iq() {
        super("iq");
    }
}
