/*
 * Sends one stanza and follows it until an answer arrives, the answer fails to come or the send
 * fails. send() posts to the event thread, binds and registers the handler, then runs write. write
 * sends the XML and, on success, arms timeout. A failed send or an expired timeout goes to
 * retryOrFail, which either posts write again after RETRY_DELAY or unregisters the handler and
 * sets the final status. onResponse cancels both pending runnables, so no resend or timeout
 * follows an answer.
 */
package com.meltavex.mobile.android.network.talk;

import android.os.Handler;

import com.meltavex.mobile.android.network.talk.eventhandler.EventHandlerThread;
import com.meltavex.mobile.android.network.talk.eventhandler.IMessage;
import com.meltavex.mobile.android.network.talk.eventhandler.actions.ActionEvent;
import com.meltavex.mobile.android.network.talk.messagecenter.ConnectionManager;
import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;

/**
 * A stanza sent to the server whose answer goes to a ResponseActionHandler. All its work runs on
 * the event thread. Statuses: 2 sending, 3 could not be sent (not connected), 4 sent and waiting
 * for the answer, 5 no answer in time, 6 answer received. A retryable message is sent again, after
 * onRetry, up to MAX_RETRIES times before it fails with 3 or 5.
 */
public class ResponsableNodeMessage implements IMessage {
    public static final int STATUS_SENDING = 2;
    public static final int STATUS_SEND_FAILED = 3;
    public static final int STATUS_SENT = 4;
    public static final int STATUS_TIMEOUT = 5;
    public static final int STATUS_RESPONDED = 6;
    /**
     * Milliseconds from a successful send until timeout runs, since postDelayed counts in
     * milliseconds.
     */
    public static final long RESPONSE_TIMEOUT = 15000;
    public static final long RETRY_DELAY = 3000;
    /**
     * A retryable message is written at most 1 + MAX_RETRIES = 3 times in all.
     */
    public static final int MAX_RETRIES = 2;

    private XMPPNode node;
    private final ResponseActionHandler handler;
    private final boolean retryable;
    /**
     * Counts resends only and is never reset, so send failures and timeouts share the same
     * allowance.
     */
    private int retries;
    private int status;
    private final Handler eventHandler = EventHandlerThread.INSTANCE.mHandler;
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            // The check drops a timeout that runs after the status has left SENT, for example
            // after the answer set it to RESPONDED.
            if (status == STATUS_SENT) {
                retryOrFail(STATUS_TIMEOUT);
            }
        }
    };
    private final Runnable write = new Runnable() {
        @Override
        public void run() {
            setStatus(STATUS_SENDING);
            if (ConnectionManager.send(node.toXMLString())) {
                setStatus(STATUS_SENT);
                // The timer is armed only after a successful write, so the 15 s wait starts from
                // the send.
                eventHandler.postDelayed(timeout, RESPONSE_TIMEOUT);
            } else {
                retryOrFail(STATUS_SEND_FAILED);
            }
        }
    };

    public ResponsableNodeMessage(XMPPNode node, ResponseActionHandler handler, boolean retryable) {
        this.node = node;
        this.handler = handler;
        this.retryable = retryable;
    }

    @Override
    public XMPPNode getNode() {
        return node;
    }

    public void setNode(XMPPNode node) {
        this.node = node;
    }

    public void send() {
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                // The handler is bound and registered before the first write, so an answer that
                // arrives at once already finds it.
                handler.setMessage(ResponsableNodeMessage.this);
                ActionEvent.registerAction(handler);
                write.run();
            }
        });
    }

    private void retryOrFail(int failStatus) {
        // Trace: the first failure moves retries from 0 to 1 and calls onRetry(1), the second
        // moves it to 2, and the third fails with the given status.
        if (retryable && retries < MAX_RETRIES) {
            retries++;
            onRetry(retries);
            eventHandler.postDelayed(write, RETRY_DELAY);
        } else {
            // Unregistering stops a late answer from reaching the handler once the message has
            // finally failed.
            ActionEvent.unregisterAction(handler);
            setStatus(failStatus);
        }
    }

    @Override
    public void onResponse() {
        // A resend that is still waiting its 3 s delay is dropped here as well.
        eventHandler.removeCallbacks(timeout);
        eventHandler.removeCallbacks(write);
        setStatus(STATUS_RESPONDED);
    }

    private void setStatus(int status) {
        this.status = status;
        onStatusChanged(status);
    }

    /**
     * Called before the stanza is sent again; times counts from 1.
     */
    public void onRetry(int times) {
    }

    public void onStatusChanged(int status) {
    }
}
