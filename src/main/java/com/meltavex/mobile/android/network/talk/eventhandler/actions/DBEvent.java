/*
 * Moves database work onto the event thread. sendDbRequest packs a DBRequest into a DB-typed
 * message. handleEvent later unpacks it, runs its operation and reports the result back to the
 * same request.
 */
package com.meltavex.mobile.android.network.talk.eventhandler.actions;

import android.database.sqlite.SQLiteDatabase;
import android.os.Message;

import com.meltavex.mobile.android.network.talk.db.orm.util.SQLiteUtils;
import com.meltavex.mobile.android.network.talk.eventhandler.DBRequest;
import com.meltavex.mobile.android.network.talk.eventhandler.EventHandlerThread;
import com.meltavex.mobile.android.network.talk.eventhandler.EventType;

public final class DBEvent {
    /**
     * Callable from any thread; the request travels as msg.obj and is touched again only on the
     * event thread.
     */
    public static void sendDbRequest(DBRequest request) {
        Message msg = EventHandlerThread.obtainMessage(EventType.DB);
        msg.obj = request;
        msg.sendToTarget();
    }

    /**
     * Runs on the event thread: the operation, inside a transaction when the request asks for one,
     * then onDbOperationFinish.
     */
    public static void handleEvent(Message msg) {
        DBRequest request = (DBRequest) msg.obj;
        // A null db means the operation runs without a transaction.
        SQLiteDatabase db = request.needTransaction() ? SQLiteUtils.getDatabase() : null;
        Object result;
        if (db != null) {
            db.beginTransaction();
        }
        // If dbOperation throws, endTransaction runs without setTransactionSuccessful, so the
        // transaction rolls back, and onDbOperationFinish is never called.
        try {
            result = request.dbOperation(request.getExtra());
            if (db != null) {
                db.setTransactionSuccessful();
            }
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        request.onDbOperationFinish(result, request.getExtra());
    }
}
