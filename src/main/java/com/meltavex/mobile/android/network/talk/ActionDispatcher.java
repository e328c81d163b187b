/*
 * Matches parsed incoming XMPP nodes against the registered actions in ActionEvent.actions. For
 * each match it posts a message to the event handler thread, where the handling happens later
 * rather than on the caller's thread.
 */
package com.meltavex.mobile.android.network.talk;

import android.os.Message;
import android.util.Pair;

import com.meltavex.mobile.android.network.talk.eventhandler.EventHandlerThread;
import com.meltavex.mobile.android.network.talk.eventhandler.EventType;
import com.meltavex.mobile.android.network.talk.eventhandler.actions.ActionEvent;
import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;

import java.util.LinkedList;
import java.util.List;

public final class ActionDispatcher {
    /**
     * Any exception from the class test or from checkActionType counts as no match, so one faulty
     * action cannot stop dispatch for the others.
     */
    private static boolean canHandle(Action action, XMPPNode node) {
        boolean matches = false;
        try {
            matches = action.getNodeClass().isInstance(node)
                    && action.checkActionType(node);
        } catch (Throwable e) {
        }
        return matches;
    }

    /**
     * @param list
     *            一个xmpp消息包接收的时候，封装成对象，组成一个集合
     */
    public static void dispatchNodes(List list) {
        // A node matched by several actions produces one message per action, in the order the
        // actions are registered.
        for (XMPPNode node : (List<XMPPNode>) list) {
            for (Action action : ActionEvent.actions) {
                // 在消息包封装结束以后，寻找该封包对应的action处理方法进行处理
                if (canHandle(action, node)) {
                    Message msg = EventHandlerThread.obtainMessage(EventType.ACTION);
                    msg.arg1 = 6;
                    // The pair carries both the action and the node, so the receiving side knows
                    // which handler to run.
                    msg.obj = new Pair<Action, XMPPNode>(action, node);
                    msg.sendToTarget();
                }
            }
        }
    }

}
