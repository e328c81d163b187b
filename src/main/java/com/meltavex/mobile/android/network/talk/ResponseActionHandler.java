/*
 * Base for handlers that await the server's answer to a node we sent. setMessage must be called
 * first: it links the handler to the outgoing message and records its node as sentNode. When an
 * answer arrives, onRecvNode checks it for errors with the checker for its node type, routes it,
 * and then tells the source message it got a response.
 */
package com.meltavex.mobile.android.network.talk;

import com.meltavex.mobile.android.network.talk.eventhandler.IMessage;
import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;
import com.meltavex.mobile.android.network.talk.xmpp.node.Iq;
import com.meltavex.mobile.android.network.talk.xmpp.node.Message;
import com.meltavex.mobile.android.network.talk.xmpp.node.Presence;

//对于需要我们主动向服务器端发出请求的，都属于上行消息，需要这个东西
public abstract class ResponseActionHandler extends Action {
    public XMPPNode sentNode;
    private IMessage sourceMessage = null;

    public ResponseActionHandler(Class clazz) {
        super(clazz);
    }

    /**
     * Nodes that are not Iq, Message or Presence, and any checker that throws, are treated as
     * non-errors.
     */
    public boolean isErrorNode(XMPPNode node) {
        try {
            if (node instanceof Iq) {
                return iqErrorChecker.isError((Iq) node);
            } else if (node instanceof Message) {
                return messageErrorChecker.isError((Message) node);
            } else if (node instanceof Presence) {
                return presenceErrorChecker.isError((Presence) node);
            }
        } catch (Throwable err) {
        }
        return false;
    }

    public final void setMessage(IMessage msg) {
        // With assertions disabled a second call quietly replaces the earlier message; a null msg
        // throws at getNode.
        assert sourceMessage == null;
        this.sourceMessage = msg;
        this.sentNode = sourceMessage.getNode();
    }

    /**
     * 就是下行消息
     * 
     * @param node
     *            对服务器端上行消息发出去以后，等待回来的消息，都是他产生的
     */
    public abstract void onProcessNode(XMPPNode node);

    /**
     * Does nothing by default, so error answers are dropped unless a subclass overrides this.
     */
    public void onRecvErrorNode(XMPPNode node) {
    }

    @Override
    public final boolean isResponseAction() {
        return true;
    }

    /**
     * Error nodes go to onRecvErrorNode and all others go to onProcessNode, then the sent message
     * learns of the answer. Exceptions from either are printed and swallowed so dispatch continues.
     */
    @Override
    public final void onRecvNode(XMPPNode node) {
        try {
            if (isErrorNode(node)) {
                onRecvErrorNode(node);
            } else {
                onProcessNode(node);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // Runs even after a handler has thrown, so the sender is always told of the answer; it
        // throws NullPointerException if setMessage was never called.
        sourceMessage.onResponse();
    }

}
