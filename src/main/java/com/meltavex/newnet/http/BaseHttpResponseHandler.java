/*
 * AsyncHttpClient calls the send methods on a worker thread. Each one posts a Message to a Handler
 * on the main looper, which dispatches it to the matching abstract callback. end() allows only the
 * first of success, failure or cancel to be sent, while start, progress and finish are not
 * limited. Because a single worker sends all messages for a request in order, the callbacks run on
 * the main thread in that same order.
 */
package com.meltavex.newnet.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meltavex.newnet.HttpRequestWrapper;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;

/**
 * Receives the events of one request on a worker thread and delivers them as callbacks on the
 * main thread. A request ends with exactly one of success, failure or cancel.
 */
public abstract class BaseHttpResponseHandler {
    /**
     * Message codes; FINISH is handled by the default branch.
     */
    private static final int START = 0, PROGRESS = 1, SUCCESS = 2, FAILURE = 3, CANCEL = 4, FINISH = 5;

    protected HttpRequestWrapper request;

    /**
     * Volatile because the cancelling thread writes it and the worker reads it.
     */
    private volatile boolean cancelled;

    /**
     * Read and written only inside the synchronized end.
     */
    private boolean ended;

    /** The connection in flight, broken off by cancel. */
    volatile HttpURLConnection connection;

    /**
     * Bound to the main looper whatever thread constructs the handler object.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            // Always an array, because send passes its varargs; START, CANCEL and FINISH carry an
            // empty one.
            final Object[] args = (Object[]) msg.obj;
            switch (msg.what) {
            case START:
                onStart();
                break;
            case PROGRESS:
                onProgress((Integer) args[0], (Integer) args[1]);
                break;
            case SUCCESS:
                // Success goes to handleSuccess, not onSuccess.
                handleSuccess((Integer) args[0], args[1]);
                break;
            case FAILURE:
                onFailure((Throwable) args[0], args[1]);
                break;
            case CANCEL:
                onCancel();
                break;
            default:
                onFinish();
            }
        }
    };

    public abstract void handleSuccess(int statusCode, Object content);

    public abstract void onSuccess(int statusCode, Object content);

    public abstract void onResponse(Object content);

    public abstract void onStart();

    public abstract void onProgress(int progress, int bytesWritten);

    public abstract void onFailure(Throwable error, Object content);

    public abstract void onFinish();

    public abstract void onCancel();

    /**
     * Reads the response body (on the worker thread) into the content handed to the callbacks.
     */
    protected abstract Object parseEntity(int statusCode, HttpEntity entity);

    public final boolean isCancelled() {
        return this.cancelled;
    }

    final void cancel() {
        this.cancelled = true;
        // A local copy is used because the worker may clear the field between the null check and
        // disconnect.
        final HttpURLConnection running = this.connection;
        if (null != running) {
            running.disconnect();
        }
    }

    private void send(final int what, final Object... args) {
        this.mainHandler.sendMessage(this.mainHandler.obtainMessage(what, args));
    }

    private synchronized void end(final int what, final Object... args) {
        // Example: the worker sends SUCCESS, then execute sees a cancel that arrived just
        // afterwards and calls sendCancelMessage; ended is already set, so onCancel never runs.
        if (!this.ended) {
            this.ended = true;
            send(what, args);
        }
    }

    final void sendStartMessage() {
        send(START);
    }

    final void sendFinishMessage() {
        send(FINISH);
    }

    public final void sendProgressMessage(final int percent, final int bytes) {
        send(PROGRESS, percent, bytes);
    }

    protected final void sendFailureMessage(final Throwable error, final Object content) {
        end(FAILURE, error, content);
    }

    protected final void sendCancelMessage() {
        end(CANCEL);
    }

    /**
     * A status of 400 or more is a failure carrying the parsed error body.
     */
    final void sendResponseMessage(final int statusCode, final HttpEntity entity) {
        // The body is read and parsed on the worker even when the request was cancelled meanwhile.
        final Object content = parseEntity(statusCode, entity);
        if (isCancelled()) {
            sendCancelMessage();
        } else if (statusCode >= 400) {
            sendFailureMessage(new IOException("HTTP status " + statusCode), content);
        } else {
            end(SUCCESS, statusCode, content);
        }
    }
}
