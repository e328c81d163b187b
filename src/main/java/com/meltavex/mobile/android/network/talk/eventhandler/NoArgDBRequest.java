/*
 * A DB request with no extra and no result: it runs dbOperation() and always passes null on.
 */
package com.meltavex.mobile.android.network.talk.eventhandler;

public abstract class NoArgDBRequest extends DBRequest {
    public NoArgDBRequest() {
        super(null);
    }

    @Override
    public final Object dbOperation(Object extra) {
        dbOperation();
        return null;
    }

    public abstract void dbOperation();
}
