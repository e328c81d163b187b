/*
 * Process-wide registry that creates the HTTP clients requests are sent through and remembers them
 * per Context, so cancelAll can reach every client still alive. HttpRequestWrapper.send calls
 * enqueueAsync or enqueueSync. Each of these builds a fresh client for the request, files a weak
 * reference to it under the request's context, and hands the request over. Contexts are weak map
 * keys and clients are held by weak references, so this map keeps neither alive. setContext or
 * getInstance creates the singleton; post2 only builds a request and does not send it.
 */
package com.meltavex.newnet;

import android.content.Context;

import com.meltavex.newnet.http.AsyncHttpClient;
import com.meltavex.newnet.http.HttpClientFactory;
import com.meltavex.newnet.http.RequestParams;
import com.meltavex.newnet.http.SyncHttpClient;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class HttpManager {

    /**
     * Created lazily by setContext or getInstance, both synchronized on the class.
     */
    private static HttpManager instance;

    /**
     * WeakHashMap from Context to a LinkedList of WeakReference to clients. Reads and writes are
     * guarded by synchronizing on the map itself.
     */
    private Map clientsByContext;

    /**
     * Set only by setContext; it stays null until then, since getInstance does not assign it.
     */
    private Context appContext;

    /**
     * 初始化应用上下文
     */
    public static synchronized void setContext(final Context context) {
        if (null == HttpManager.instance) {
            HttpManager.instance = new HttpManager();
            HttpManager.instance.clientsByContext = new WeakHashMap();
        }
        HttpManager.instance.appContext = context;
    }

    /**
     * 获取当前上下文
     */
    public static Context getContext() {
        // Not synchronized itself, but getInstance is, so the instance exists before the field is
        // read.
        return HttpManager.getInstance().appContext;
    }

    /**
     * 取得http请求管理单例
     */
    public static synchronized HttpManager getInstance() {
        if (null == HttpManager.instance) {
            HttpManager.instance = new HttpManager();
            HttpManager.instance.clientsByContext = new WeakHashMap();
        }
        return HttpManager.instance;
    }

    /**
     * Creates an async client for the given priority. Clients are tracked
     * per context through weak references.
     */
    private AsyncHttpClient createAsyncClient(final Context context, final HttpRequestWrapper$HttpPriority priority) {
        final AsyncHttpClient client = HttpClientFactory.createClient(priority);
        if (null != context) {
            synchronized (this.clientsByContext) {
                List clients = (List) this.clientsByContext.get(context);
                if (null == clients) {
                    clients = new LinkedList();
                    this.clientsByContext.put(context, clients);
                }
                // Once nothing else holds the client it can be collected, and this reference then
                // reads back null.
                clients.add(new WeakReference(client));
            }
        }
        return client;
    }

    /**
     * Creates a sync client. Clients are tracked per context through weak
     * references.
     */
    private SyncHttpClient createSyncClient(final Context context) {
        final SyncHttpClient client = new SyncHttpClient();
        if (null != context) {
            synchronized (this.clientsByContext) {
                List clients = (List) this.clientsByContext.get(context);
                if (null == clients) {
                    clients = new LinkedList();
                    this.clientsByContext.put(context, clients);
                }
                clients.add(new WeakReference(client));
            }
        }
        return client;
    }

    /**
     * Cancels the requests of every tracked client and forgets all clients.
     * Running requests are always interrupted.
     */
    public static void cancelAll(final boolean interruptIfRunning) {
        if (null != HttpManager.instance) {
            if (null != HttpManager.instance.clientsByContext) {
                synchronized (HttpManager.instance.clientsByContext) {
                    final Collection listCollection = HttpManager.instance.clientsByContext.values();
                    if (null != listCollection) {
                        for (final Object o : listCollection) {
                            for (final Object weakObj : (List) o) {
                                final WeakReference weakReference = (WeakReference) weakObj;
                                final AsyncHttpClient client = (AsyncHttpClient) weakReference.get();
                                if (null != client) {
                                    client.cancelRequests(true);
                                }
                            }
                        }
                    }
                    HttpManager.instance.clientsByContext.clear();
                }
            }
        }
    }

    /**
     * Sends the request through an async client.
     */
    protected final void enqueueAsync(final HttpRequestWrapper request) {
        // A null request is ignored. Each call creates a new client rather than reusing one.
        if (null != request) {
            final AsyncHttpClient client = createAsyncClient(request.getContext(), request.getPriority());
            client.sendRequest(request);
        }
    }

    /**
     * Sends the request through a sync client.
     */
    protected final void enqueueSync(final HttpRequestWrapper request) {
        if (null != request) {
            final SyncHttpClient client = createSyncClient(request.getContext());
            client.sendRequest(request);
        }
    }

    /**
     * 创建只有url的post请求
     */
    public static HttpRequestWrapper post2(final String url, final HttpResponseHandler responseHandler) {
        final HttpRequestWrapper$HttpPriority priority = HttpRequestWrapper$HttpPriority.Normal;

        final HttpRequestWrapper wrapper = new HttpRequestWrapper(HttpRequestWrapper$HttpType.Post, url);

        wrapper.withContext((Context) null).withHandler(responseHandler).withParams((RequestParams) null)
                .withHeaders(null)
                .withHost((IRequestHost) null).withPriority(priority).withContentType(null);

        return wrapper;
    }

}
