/*
 * Wraps an iq request as a retryable message and, when the iq has no id, gives it one such as iq1
 * or iq2 from a counter shared across the process.
 */
package com.meltavex.mobile.android.network.talk.actions.action.responsable;

import com.meltavex.mobile.android.network.talk.ResponsableNodeMessage;
import com.meltavex.mobile.android.network.talk.ResponseActionHandler;
import com.meltavex.mobile.android.network.talk.xmpp.node.Iq;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * An iq request; it gets an id for the answer to echo when it has none.
 */
public class IqNodeMessage extends ResponsableNodeMessage {
    private static final AtomicInteger nextId = new AtomicInteger();

    public IqNodeMessage(Iq iq, ResponseActionHandler handler) {
        super(iq, handler, true);
        if (iq.id == null) {
            // incrementAndGet starts at 1, so the first id generated is "iq1", and it is unique
            // across threads.
            iq.id = "iq" + nextId.incrementAndGet();
        }
    }
}
