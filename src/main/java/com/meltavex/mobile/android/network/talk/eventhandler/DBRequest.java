/*
 * A unit of database work. dbOperation receives the extra given at construction and returns a
 * result that is passed to onDbOperationFinish. needTransaction is false unless a subclass
 * overrides it.
 */
package com.meltavex.mobile.android.network.talk.eventhandler;

/**
 * Work on the talk database, run on the event thread by DBEvent.sendDbRequest.
 */
public abstract class DBRequest {
    private final Object extra;

    public DBRequest(Object extra) {
        this.extra = extra;
    }

    public final Object getExtra() {
        return extra;
    }

    public abstract Object dbOperation(Object extra);

    /**
     * Called on the event thread with what dbOperation returned.
     */
    public void onDbOperationFinish(Object result, Object extra) {
    }

    public boolean needTransaction() {
        return false;
    }
}
