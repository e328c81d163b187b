/*
 * Mutable description of one HTTP request, built fluently: each with* setter returns this so calls
 * chain, and send passes the finished object to the HttpManager singleton. withHandler and
 * withParams also link the handler and params back to this request. That back link is how
 * FileHttpResponseHandler finds its target file path. Type defaults to Get and priority to Normal,
 * while everything else starts null or false. The client that sends the request reads these values
 * through the getters.
 */
package com.meltavex.newnet;

import android.content.Context;

import com.meltavex.newnet.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

public class HttpRequestWrapper {

    /**
     * The constructor always overwrites this, even with null.
     */
    private HttpRequestWrapper$HttpType type = HttpRequestWrapper$HttpType.Get;

    private HttpRequestWrapper$HttpPriority priority = HttpRequestWrapper$HttpPriority.Normal;

    private HttpResponseHandler responseHandler;

    private IRequestHost host = null;

    private RequestParams params;

    private HttpEntity entity = null;

    private String url;

    private Object data = null;

    private boolean retryable = false;

    /**
     * List of Header objects. It is created by the first addHeader when unset, and withHeaders
     * replaces it outright.
     */
    private List headers;

    private Context context;

    private String contentType;

    public HttpRequestWrapper(final HttpRequestWrapper$HttpType type, final String url) {
        this.type = type;
        this.url = url;
    }

    public final HttpRequestWrapper withContext(final Context context) {
        this.context = context;

        return this;
    }

    public final HttpRequestWrapper withPriority(final HttpRequestWrapper$HttpPriority priority) {
        this.priority = priority;

        return this;
    }

    /**
     * response handler for this request
     */
    public final HttpRequestWrapper withHandler(final HttpResponseHandler responseHandler) {
        this.responseHandler = responseHandler;

        if (null != this.responseHandler) {
            this.responseHandler.attachRequest(this);
        }

        return this;
    }

    public final HttpRequestWrapper withHost(final IRequestHost host) {
        this.host = host;

        return this;
    }

    /**
     * A null value clears params and skips setRequest.
     */
    public final HttpRequestWrapper withParams(final RequestParams params) {
        this.params = params;

        if (null != this.params) {
            this.params.setRequest(this);
        }

        return this;
    }

    public final HttpRequestWrapper withFuture(final Future future) {
        return this;
    }

    public final HttpRequestWrapper withRetryable(final boolean retryable) {
        this.retryable = retryable;

        return this;
    }

    /**
     * true sends through a new SyncHttpClient, and false through a new AsyncHttpClient built for
     * this request's priority. Either way the method returns this.
     */
    public final HttpRequestWrapper send(final boolean sync) {
        if (sync) {
            HttpManager.getInstance().enqueueSync(this);
        } else {
            HttpManager.getInstance().enqueueAsync(this);
        }

        return this;
    }

    public final HttpRequestWrapper withContentType(final String contentType) {
        this.contentType = contentType;

        return this;
    }

    public final HttpRequestWrapper withEntity(final HttpEntity entity) {
        this.entity = entity;

        return this;
    }

    public final HttpRequestWrapper withData(final Object data) {
        this.data = data;

        return this;
    }

    public final HttpRequestWrapper withHeaders(final List headers) {
        this.headers = headers;

        return this;
    }

    public final HttpRequestWrapper$HttpType getType() {
        return this.type;
    }

    public final HttpRequestWrapper$HttpPriority getPriority() {
        return this.priority;
    }

    public final RequestParams getParams() {
        return this.params;
    }

    public final HttpResponseHandler getResponseHandler() {
        return this.responseHandler;
    }

    public final IRequestHost getHost() {
        return this.host;
    }

    /**
     * Returns null, not an empty array, when no header list was set; an empty list gives a
     * zero-length array. The headers are copied into a new array, so later addHeader calls do not
     * change it.
     */
    public final Header[] getHeaderArray() {
        Header[] headerArray = null;

        if (null != this.headers) {
            headerArray = new Header[this.headers.size()];
            this.headers.toArray(headerArray);
        }

        return headerArray;
    }

    public final HttpEntity getEntity() {
        return this.entity;
    }

    public final boolean isRetryable() {
        return this.retryable;
    }

    public final String getContentType() {
        return this.contentType;
    }

    public final Context getContext() {
        return this.context;
    }

    public final Object getData() {
        return this.data;
    }

    public final String getUrl() {
        return this.url;
    }

    /**
     * Duplicates are kept: adding the same name twice yields two headers. A later withHeaders call
     * discards everything added here.
     */
    public final HttpRequestWrapper addHeader(final String name, final String value) {
        if (null == this.headers) {
            this.headers = new ArrayList();
        }
        this.headers.add(new BasicHeader(name, value));

        return this;
    }
}
