/*
 * Keeps the actions that incoming nodes are offered to, as a copy-on-write list behind a volatile
 * field. Register, unregister and clear are synchronized, so concurrent changes are not lost,
 * while readers take the current list without locking. handleEvent runs one action for each ACTION
 * message on the event thread. It first checks that the action is still live, then calls
 * handleNode, inside a database transaction when the action asks for one.
 */
package com.meltavex.mobile.android.network.talk.eventhandler.actions;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.meltavex.mobile.android.network.talk.Action;
import com.meltavex.mobile.android.network.talk.ResponseActionHandler;
import com.meltavex.mobile.android.network.talk.db.orm.util.SQLiteUtils;
import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;
import com.meltavex.mobile.android.network.talk.xmpp.node.Message;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The registered actions. The list is replaced, never changed, so the socket thread can iterate
 * it while actions are added or removed.
 */
public final class ActionEvent {
    public static volatile LinkedList<Action> actions = new LinkedList<Action>();

    public static synchronized void registerAction(Action action) {
        // Building a new list instead of editing the old one means an iterator over the old list
        // never sees a change.
        LinkedList<Action> copy = new LinkedList<Action>(actions);
        copy.add(action);
        actions = copy;
    }

    /**
     * Returns false when the action was not registered.
     */
    public static synchronized boolean unregisterAction(Action action) {
        LinkedList<Action> copy = new LinkedList<Action>(actions);
        // remove drops only the first occurrence, so an action registered twice stays registered
        // once.
        boolean removed = copy.remove(action);
        actions = copy;
        return removed;
    }

    public static synchronized void clearActions() {
        actions = new LinkedList<Action>();
    }

    /**
     * The richbody localIds of the chat messages whose answer is still awaited.
     */
    public static List<String> getSendingLocalIds() {
        List<String> ids = new ArrayList<String>();
        // Iterates whichever list is current at the time of the call; later changes are not seen.
        for (Action action : actions) {
            if (action instanceof ResponseActionHandler) {
                XMPPNode node = ((ResponseActionHandler) action).sentNode;
                if (node instanceof Message && ((Message) node).richBody != null) {
                    ids.add(((Message) node).richBody.localId);
                }
            }
        }
        return ids;
    }

    /**
     * Runs on the event thread. An action removed meanwhile is skipped; a one-shot action, or a
     * response handler, is removed before it handles its node, so it handles only one.
     */
    public static void handleEvent(android.os.Message msg) {
        // msg.obj must be a Pair of the action and the node it matched.
        Pair<Action, XMPPNode> pair = (Pair<Action, XMPPNode>) msg.obj;
        Action action = pair.first;
        if (action.isOneShot() || action.isResponseAction()) {
            // Unregistering also serves as the liveness check: if two messages are queued for the
            // same one-shot action, only the first finds it registered and runs.
            if (!unregisterAction(action)) {
                return;
            }
        } else if (!actions.contains(action)) {
            return;
        }
        // getDatabase here also reopens the database if the user has changed.
        SQLiteDatabase db = action.needTransaction() ? SQLiteUtils.getDatabase() : null;
        if (db != null) {
            db.beginTransaction();
        }
        try {
            action.handleNode(pair.second);
            if (db != null) {
                // An exception from handleNode skips this call, so endTransaction rolls back; the
                // exception then reaches dispatchMessage, which logs it.
                db.setTransactionSuccessful();
            }
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }
}
