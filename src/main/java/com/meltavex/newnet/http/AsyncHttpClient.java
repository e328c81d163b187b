/*
 * sendRequest records the request's response handler and submits execute to the executor, keeping
 * the returned Future. cancelRequests walks both lists under the same lock. On a worker thread,
 * execute sends the start message, tries connect up to twice, reports cancel or failure, and
 * always sends finish. connect sets up an HttpURLConnection with the method, headers and body,
 * then hands the status and body stream to the handler, whose sendResponseMessage parses the body
 * and picks success or failure. The handler's connection field holds the live connection during
 * connect, so a cancel can disconnect it.
 */
package com.meltavex.newnet.http;

import com.meltavex.mobile.android.log4tester.LogPool;
import com.meltavex.newnet.HttpRequestWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpRequest;

/**
 * Sends requests over HttpURLConnection on the executor it was created with and reports to each
 * request's response handler.
 */
public class AsyncHttpClient {
    /**
     * Used for both the connect timeout and the read timeout: 30 seconds each.
     */
    private static final int TIMEOUT_MS = 30 * 1000;

    private final ExecutorService executor;

    /**
     * Both lists are guarded by this and are never emptied during the client's life.
     */
    private final List<BaseHttpResponseHandler> handlers = new ArrayList<BaseHttpResponseHandler>();

    private final List<Future<?>> futures = new ArrayList<Future<?>>();

    AsyncHttpClient(final ExecutorService executor) {
        this.executor = executor;
    }

    public void sendRequest(final HttpRequestWrapper request) {
        // The handler is tracked before the task is submitted, so a cancel right after sendRequest
        // already reaches it.
        track(request);
        synchronized (this) {
            // The add is locked so cancelRequests never iterates while the list changes.
            this.futures.add(this.executor.submit(new Runnable() {
                @Override
                public void run() {
                    execute(request);
                }
            }));
        }
    }

    /**
     * Marks every request of this client cancelled and breaks off its connection. A request not yet
     * started is dropped; one running reports onCancel instead of its result.
     */
    public void cancelRequests(final boolean mayInterruptIfRunning) {
        synchronized (this) {
            for (final BaseHttpResponseHandler handler : this.handlers) {
                handler.cancel();
            }
            for (final Future<?> future : this.futures) {
                // A future cancelled before its task started never runs execute, so that handler
                // gets no start, cancel or finish message.
                future.cancel(mayInterruptIfRunning);
            }
        }
    }

    protected final synchronized void track(final HttpRequestWrapper request) {
        this.handlers.add(request.getResponseHandler());
    }

    /**
     * start, then success, failure or cancel, then finish. A retryable request is sent once more
     * after an I/O error.
     */
    protected final void execute(final HttpRequestWrapper request) {
        final BaseHttpResponseHandler handler = request.getResponseHandler();
        handler.sendStartMessage();
        Exception error = null;
        // A retryable request gets 2 attempts. If the first throws an IOException and the second
        // succeeds, error is cleared at the top of the loop and no failure is sent. The loop also
        // stops once the request is cancelled.
        for (int attempts = request.isRetryable() ? 2 : 1; attempts > 0 && !handler.isCancelled(); attempts--) {
            try {
                error = null;
                connect(request, handler);
                break;
            } catch (final IOException e) {
                error = e;
            } catch (final RuntimeException e) {
                error = e;
                // Runtime exceptions are not retried.
                break;
            }
        }
        // Cancellation is checked before the error, so an IOException caused by a cancel's
        // disconnect reports onCancel instead of a failure.
        if (handler.isCancelled()) {
            handler.sendCancelMessage();
        } else if (null != error) {
            handler.sendFailureMessage(error, null);
        }
        // Finish follows every started request, including cancelled and failed ones.
        handler.sendFinishMessage();
    }

    private static void connect(final HttpRequestWrapper request, final BaseHttpResponseHandler handler)
            throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        // Set before any network step, so a cancel at any point can break off this connection.
        handler.connection = connection;
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        // Post becomes "POST".
        connection.setRequestMethod(request.getType().name().toUpperCase(Locale.US));
        final Header[] headers = request.getHeaderArray();
        // a tester's log gets each request's headers
        final BasicHttpRequest logged = new BasicHttpRequest(connection.getRequestMethod(), request.getUrl());
        if (null != headers) {
            for (final Header header : headers) {
                connection.addRequestProperty(header.getName(), header.getValue());
            }
            logged.setHeaders(headers);
        }
        LogPool.getHeaderSize(logged);
        if (null != request.getContentType()) {
            // setRequestProperty replaces any Content-Type that came in the header array.
            connection.setRequestProperty("Content-Type", request.getContentType());
        }
        final HttpEntity entity = request.getEntity();
        if (null != entity) {
            connection.setDoOutput(true);
            // A negative length means the length is unknown; HttpURLConnection then buffers the
            // whole body before sending it.
            if (entity.getContentLength() >= 0) {
                // streams the body as writeTo produces it, so upload progress follows the network
                connection.setFixedLengthStreamingMode(entity.getContentLength());
            }
            final OutputStream out = connection.getOutputStream();
            entity.writeTo(out);
            out.close();
        }
        final int status = connection.getResponseCode();
        // Statuses of 400 and above read the error stream, which can be null; a null stream
        // becomes an empty entity.
        final InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        try {
            // The body is parsed inside sendResponseMessage, before the stream is closed in the
            // finally block.
            handler.sendResponseMessage(status, null == in ? new ByteArrayEntity(new byte[0])
                    : new InputStreamEntity(in, connection.getContentLengthLong()));
        } finally {
            // Cleared so that a later cancel does not disconnect a connection that has finished.
            handler.connection = null;
            if (null != in) {
                try {
                    in.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
