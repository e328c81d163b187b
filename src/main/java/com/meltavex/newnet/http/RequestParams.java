/*
 * Holds the path a FileHttpResponseHandler writes a response body to, fixed at construction, plus
 * a request reference set afterwards.
 */
package com.meltavex.newnet.http;

import com.meltavex.newnet.HttpRequestWrapper;

/**
 * Extra parameters of a request: the file a FileHttpResponseHandler saves the body to.
 */
public class RequestParams {
    private final String filePath;

    private HttpRequestWrapper request;

    public RequestParams(final String filePath) {
        this.filePath = filePath;
    }

    public void setRequest(final HttpRequestWrapper request) {
        this.request = request;
    }

    public String getFilePath() {
        return this.filePath;
    }
}
