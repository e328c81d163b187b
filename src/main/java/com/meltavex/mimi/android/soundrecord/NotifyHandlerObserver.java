/*
 * Spreads one event to many handlers. Each registered Handler gets its own Message, carrying this
 * observer's id so that a handler can tell the sources apart.
 */
package com.meltavex.mimi.android.soundrecord;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends each event to every registered handler as a Message whose what is the observer id, with
 * the event category in obj and its values in arg1 and arg2.
 */
public class NotifyHandlerObserver {
	private final int id;
	private final CopyOnWriteArrayList<Handler> handlers = new CopyOnWriteArrayList<Handler>();

	public NotifyHandlerObserver(int id) {
		this.id = id;
	}

	public final void addHandler(Handler handler) {
		if (handler != null) {
			// addIfAbsent keeps each handler once, so it gets one Message per event.
			handlers.addIfAbsent(handler);
		}
	}

	public final void removeHandler(Handler handler) {
		handlers.remove(handler);
	}

	public final void notifyHandlers(int arg1, int arg2, int whatCategory) {
		// Iterates a snapshot, so handlers added or removed during a notify take effect from the
		// next one.
		for (Handler handler : handlers) {
			Message.obtain(handler, id, arg1, arg2, Integer.valueOf(whatCategory)).sendToTarget();
		}
	}
}
