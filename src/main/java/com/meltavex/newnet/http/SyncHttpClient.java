/*
 * An AsyncHttpClient whose sendRequest tracks the request and then executes it within the call
 * itself, so the caller's thread runs it.
 */
package com.meltavex.newnet.http;

import com.meltavex.newnet.HttpRequestWrapper;

/**
 * Runs the request on the caller's thread; the callbacks still arrive on the main thread.
 */
public class SyncHttpClient extends AsyncHttpClient {
    public SyncHttpClient() {
        super(null);
    }

    @Override
    public void sendRequest(final HttpRequestWrapper request) {
        // Tracking comes first, so the request is already registered while execute runs it.
        track(request);
        execute(request);
    }
}
