/*
 * Game element: each String field holds the attribute of the same name, and gameBody is filled by
 * addChild. No attribute value is converted here.
 */
package com.meltavex.mobile.android.network.talk.xmpp.node;

import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;

public class Game extends XMPPNode {
    public String gameId;
    public String sid;
    public String type;
    public String gameOwner;
    public String status;
    public String sendTime;
    public String replyTime;
    public String playState;
    /**
     * Holds question, sendAnswer, replyAnswer and content children.
     */
    public XMPPNode gameBody;

    public Game() {
        super("game");
    }
}
