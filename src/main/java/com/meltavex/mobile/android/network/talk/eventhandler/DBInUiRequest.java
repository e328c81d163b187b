/*
 * Moves a DB request's finish callback from the event thread to the main thread by posting it
 * through a handler on the main looper. Subclasses implement onDbOperationFinishInUI, which
 * receives extra first and result second.
 */
package com.meltavex.mobile.android.network.talk.eventhandler;

import android.os.Handler;
import android.os.Looper;

/**
 * A DB request whose result is handed to the main thread.
 */
public abstract class DBInUiRequest extends DBRequest {
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    public DBInUiRequest(Object extra) {
        super(extra);
    }

    @Override
    public final void onDbOperationFinish(final Object result, final Object extra) {
        UI_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                onDbOperationFinishInUI(extra, result);
            }
        });
    }

    public abstract void onDbOperationFinishInUI(Object extra, Object result);
}
