/*
 * Query element: its xmlns attribute as a field, and item children gathered in items in document
 * order.
 */
package com.meltavex.mobile.android.network.talk.xmpp.node;

import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;

import java.util.ArrayList;
import java.util.List;

public class Query extends XMPPNode {
    public String xmlns;
    public List<Item> items = new ArrayList<Item>();

    public Query() {
        super("query");
    }
}
