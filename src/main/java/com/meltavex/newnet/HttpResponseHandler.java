/*
 * Narrows BaseHttpResponseHandler to a single success callback and provides empty defaults for
 * progress, failure, start, finish and cancel. handleSuccess and onSuccess(int, Object) are final,
 * so every success reaches onResponse, and the status code is dropped on the way. attachRequest
 * records the request that getRequestWrapper later returns.
 */
package com.meltavex.newnet;

import com.meltavex.newnet.http.BaseHttpResponseHandler;

/**
 * Base for response handlers. A success passes through onSuccess to onResponse, which hands it on
 * to onSuccess(Object); subclasses override one of the two.
 */
public abstract class HttpResponseHandler extends BaseHttpResponseHandler {
    @Override
    public final void handleSuccess(final int statusCode, final Object content) {
        onSuccess(statusCode, content);
    }

    @Override
    public void onProgress(final int progress, final int bytesWritten) {
    }

    /**
     * An override that does not call super stops onSuccess(Object) from running.
     */
    @Override
    public void onResponse(final Object content) {
        onSuccess(content);
    }

    public void onSuccess(final Object content) {
    }

    @Override
    public void onFailure(final Throwable error, final Object content) {
    }

    public void onFinish() {
    }

    public void onCancel() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public final void onSuccess(final int statusCode, final Object content) {
        onResponse(content);
    }

    public final HttpRequestWrapper getRequestWrapper() {
        return this.request;
    }

    /**
     * Called from HttpRequestWrapper.withHandler; it replaces any earlier request.
     */
    protected final void attachRequest(final HttpRequestWrapper request) {
        this.request = request;
    }
}
