/*
 * Presence element exposing only its type attribute as a field.
 */
package com.meltavex.mobile.android.network.talk.xmpp.node;

import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;

public class Presence extends XMPPNode {
    public String type;

    public Presence() {
        super("presence");
    }
}
