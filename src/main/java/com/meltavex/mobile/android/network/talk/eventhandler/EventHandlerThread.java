/*
 * Starts one HandlerThread the first time the enum is used, and routes that thread's messages by
 * their what field, the ordinal of an EventType. ACTION messages go to ActionEvent and DB messages
 * go to DBEvent. Other code also posts runnables straight to mHandler, and those run on the same
 * thread. dispatchMessage catches any Throwable, including from posted runnables, and logs it, so
 * work queued later still runs.
 */
package com.meltavex.mobile.android.network.talk.eventhandler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.meltavex.mobile.android.network.talk.eventhandler.actions.ActionEvent;
import com.meltavex.mobile.android.network.talk.eventhandler.actions.DBEvent;

/**
 * The single background thread of the talk module. Every action and every DB request runs on it,
 * so the database is used from one thread at a time.
 */
public enum EventHandlerThread {
    INSTANCE;

    public final Handler mHandler;

    EventHandlerThread() {
        HandlerThread thread = new HandlerThread("talk-event");
        thread.start();
        mHandler = new Handler(thread.getLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                // One failing event must not end the thread.
                try {
                    super.dispatchMessage(msg);
                } catch (Throwable t) {
                    Log.e("talk", "event failed", t);
                }
            }

            @Override
            public void handleMessage(Message msg) {
                // what must be an EventType ordinal, as obtainMessage sets; posted runnables never
                // reach handleMessage.
                switch (EventType.values()[msg.what]) {
                    case ACTION:
                        ActionEvent.handleEvent(msg);
                        break;
                    case DB:
                        DBEvent.handleEvent(msg);
                        break;
                }
            }
        };
    }

    public static Message obtainMessage(EventType type) {
        return INSTANCE.mHandler.obtainMessage(type.ordinal());
    }
}
