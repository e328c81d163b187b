/*
 * Runs location requests from the main thread. locate first tries the stored cache. Otherwise it
 * binds LocationService, waits on waitLock from a helper thread until onServiceConnected stores
 * the service, and then hands the service a LocateHandler. Messages delivered to that handler
 * become LocateStatusListener callbacks. Each returned JSON is compared with the "old_position"
 * preference to choose between reporting a new position and the cached one. onCreate must run
 * before results arrive, because it opens the preferences the handler reads; onStop and onDestroy
 * unbind and stop the service.
 */
package com.meltavex.mimi.android.locate;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonParser;
import com.meltavex.mimi.android.json.JsonValue;

import org.json.JSONObject;

/**
 * Binds to {@link LocationService} and reports locations to a {@link LocateStatusListener},
 * answering from {@link LocationCache} while the cached location is still valid.
 */
public class BaseLocationImpl implements BaseLocation {

    /**
     * Context used for binding the service, opening preferences and every LocationCache call.
     */
    Context mContext;

    /**
     * Timeout handed to requestLocation; it stays 20 until onCreate replaces it with the
     * "edittimeout" preference.
     */
    int timeout = 20;

    /**
     * 5*60*1000 = 300000 ms, five minutes; LocationCache.load falls back to this whenever maxAge
     * is null or exceeded.
     */
    public static final Long cacheValidMillis = Long.valueOf(5*60*1000);

    /**
     * Both coordinate fields are written with 255000000 by the enabled branch of message 4.
     */
    protected long latitude;
    protected long longitude;

    public BaseLocationImpl(Context context) {
        mContext = context;
    }

    protected static void reset() {
        //nothing needed to update.
        return;
    }

    /**
     * Binds at most once while a connection is pending. bound is set here and cleared in
     * onServiceConnected, so a later call after a connection binds again. setBindable(false) makes
     * this a no-op.
     */
    final synchronized void bindService() {
        if (!bound && bindable) {
            Intent serviceIntent = new Intent(mContext, LocationService.class);
            mContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            bound = true;
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The cast assumes the binder is a LocationService.LocationBinder; any other binder
            // throws ClassCastException.
            LocationService.LocationBinder binder = (LocationService.LocationBinder) service;
            locationService = binder.getService();
            // Clearing bound lets bindService bind again, and notifyAll wakes the helper thread in
            // locate that is waiting for the service.
            if (locationService != null) {
                bound = false;
                synchronized (waitLock) {
                    waitLock.notifyAll();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped, so handleMessage reports onFailed for every message
            // until a new connection arrives.
            locationService = null;
        }

    };

    /**
     * Zero-length array used only as a monitor; getLock returns it, and messages 4 and 6
     * synchronize on it.
     */
    final byte[] lockBytes = new byte[0];

    private boolean enabled = true;

    private boolean started = true;
    /**
     * Every callback from this class arrives on the main thread. The cache hit runs in
     * postHandler's runnable, and each LocateHandler is built there or in a mainHandler runnable,
     * so its no-argument Handler constructor ties it to the main looper.
     */
    public interface LocateStatusListener {
        public void onLocated(long latitude, long longitude, JsonObject place);
        public void onStart();
        public void onFailed();
    }

    /**
     * Opened by onCreate and null until then.
     */
    protected SharedPreferences prefs;
    boolean bound;

    /**
     * Handler given to LocationService for one request; it keeps the listener to notify and the
     * caller's class name, and needCache gates handleResult.
     */
    private class LocateHandler extends Handler {

        private boolean finished = false;
        private LocateStatusListener listener;
        private String name;
        private boolean needCache = true;

        public LocateHandler(LocateStatusListener listener, String name) {
            super();
            this.listener = listener;
            this.name = name;
        }

        /**
         * Reports only when the JSON differs from the "old_position" preference or LocationCache
         * holds no place for it; otherwise it re-stamps the saved LocationCache. isStaticState is
         * not read. Exceptions, including those from a null json or unset prefs, are printed and
         * swallowed.
         */
        private void handleResult(JSONObject json, boolean isStaticState) {
            try {

                if (listener != null && needCache) {
                    // The org.json result is serialized and reparsed so the listener gets the
                    // project's JsonObject; any parse result that is not an object leaves place
                    // null.
                    JsonObject place = null;
                    String jsonString = json.toString();
                    if (jsonString != null) {
                        JsonValue object = JsonParser.parse(jsonString);
                        if (object instanceof JsonObject) {
                            place = (JsonObject) object;
                        }
                    }
                    SharedPreferences.Editor editor = prefs.edit();
                    String oldPosition = prefs.getString("old_position", "");
                    // With maxAge null the five-minute rule sets isValid, but that flag is not
                    // checked here, so an older cache entry still counts.
                    LocationCache oldCache = LocationCache.load(mContext, null);

                    // A position counts as known only once the server resolved it into the cache.
                    if (oldPosition == null || oldPosition.equals("") || !oldPosition.equals(json.toString()) || oldCache.latitude == 255000000L) {
                        // A new position is reported with 255000000 for both coordinates plus the
                        // parsed place. The JSON is stored first, with the earlier position's
                        // cached place dropped, so that a repeat is detected next time.
                        editor = prefs.edit();
                        editor.putString("old_position", json.toString()).remove("LatLonTime");
                        editor.commit();
                        listener.onLocated(255000000L, 255000000L, place);
                    } else {
                        // same position as last time: refresh the cached location's timestamp and report it
                        oldCache.timestamp = System.currentTimeMillis();
                        // save writes only when neither coordinate is 255000000; the listener is
                        // called either way, with a null place.
                        LocationCache.save(oldCache, mContext);
                        listener.onLocated(oldCache.latitude, oldCache.longitude, null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public final boolean isFinished() {
            return finished;
        }

        public final String getName() {
            return name;
        }

        /**
         * A missing service turns any message, even 0, into onFailed, and unlisted codes are
         * ignored. The service's JSON is fetched once, before the code is examined.
         */
        @Override
        public void handleMessage(Message msg) {

            if (locationService == null) {
                if (listener != null) {
                    listener.onFailed();
                }
                return;
            }
            JSONObject json = locationService.getLocationJson();
            switch (msg.what) {
                case 0:
                    if (listener != null) {
                        listener.onStart();
                    }
                    break;

                // Codes 7 and 1 take the same path into handleResult.
                case 7: {
                    handleResult(json, true);
                    break;
                }

                case 1: {
                    handleResult(json, false);
                    break;
                }

                case 2: {
                    if (listener != null) {
                        listener.onFailed();
                    }
                    break;
                }

                case 6:
                    synchronized (getLock()) {
                        BaseLocationImpl.this.setLocating(true);
                        BaseLocationImpl.this.setOnline(true);
                        BaseLocationImpl.reset();
                    }
                    break;

                // When enabled, a non-null JSON goes to onResult as a place and the coordinate
                // fields take 255000000; a null JSON does nothing. When disabled, the message is
                // handled like codes 1 and 7.
                case 4: {
                    synchronized (getLock()) {
                        BaseLocationImpl.this.setLocating(true);
                        if (isEnabled()) {
                            if (json != null) {
                                JsonObject place = null;
                                String jsonString = json.toString();
                                if (jsonString != null) {
                                    JsonValue object = JsonParser.parse(jsonString);
                                    if (object instanceof JsonObject) {
                                        place = (JsonObject) object;
                                    }
                                }
                                latitude = 255000000L;
                                longitude = 255000000L;
                                setStatus(1);
                                onResult(place);
                                setCacheUsed(false);
                            }
                        } else {
                            handleResult(json, false);
                        }
                    }
                    break;
                }
            }
        }

        /**
         * Both call sites in locate set this to true before requesting; false would make
         * handleResult skip the listener.
         */
        public final void setNeedCache(boolean needCache) {
            this.needCache = needCache;
        }

        public final void markFinished(boolean temporary) {
            this.finished = true;
        }
    }

    /**
     * Monitor shared by onServiceConnected, which notifies it, and the helper thread in locate,
     * which waits on it.
     */
    final Object waitLock = "a";

    protected LocationService locationService;

    /**
     * These two flags are passed to requestLocation as located and as !locating; markLocated sets
     * located and clears locating.
     */
    boolean locating = false;

    boolean located = false;

    /**
     * Both handlers post to the main looper: locate uses postHandler to jump the queue and
     * mainHandler to return from the helper thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Cleared by setBindable(false), which turns both locate and bindService into no-ops.
     */
    private boolean bindable = true;

    private Handler postHandler = new Handler(Looper.getMainLooper());

    /**
     * With bindable false nothing is posted and the listener hears nothing. Otherwise the work
     * runs on the main thread ahead of queued messages. maxAge matters only with useCache; null
     * leaves the five-minute default to LocationCache.load.
     */
    public final void locate(final boolean useCache,
            final LocateStatusListener listener, final Long maxAge) {

        if (bindable) {
            postHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    // A valid cache answers at once with a null place; the listener is called here
                    // without a null check, so it must be non-null.
                    if (useCache) {
                        LocationCache cache = LocationCache.load(mContext, maxAge);
                        if (cache.isValid) {
                            listener.onLocated(cache.latitude, cache.longitude, null);
                            return;
                        }
                    }

                    synchronized (waitLock) {

                        // Waiting here would block the main thread that delivers
                        // onServiceConnected, so the wait moves to a helper thread and the request
                        // is posted back to the main thread.
                        if (locationService == null) {
                            bindService();
                            // wait for the service connection, then request the location on the main thread
                            new Thread() {
                                public void run() {
                                    try {
                                        if (locationService == null) {
                                            synchronized (waitLock) {
                                                // An interrupt is printed and the request is still
                                                // posted. If the service is still null at that
                                                // point, no request is made and the listener gets no
                                                // callback.
                                                waitLock.wait();
                                            }
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            LocateHandler handler = new LocateHandler(
                                                    listener, BaseLocationImpl.this.getClass()
                                                            .getName());
                                            handler.setNeedCache(true);
                                            if (locationService != null) {
                                                locationService.requestLocation(handler,
                                                        timeout, located, !locating);
                                            }
                                        }
                                    });
                                };
                            }.start();

                        } else {
                            // The service is already connected, so the request goes out directly
                            // on the main thread.
                            LocateHandler handler = new LocateHandler(
                                    listener, BaseLocationImpl.this
                                            .getClass().getName());
                            handler.setNeedCache(true);
                            if (locationService != null) {
                                locationService.requestLocation(handler, timeout, located, !locating);
                            }
                        }

                    }
                }
            });
        }
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final byte[] getLock() {
        return lockBytes;
    }

    public final void setLocating(boolean locating) {
    }

    public final void markLocated(boolean fatally, boolean status) {
        this.locating = false;
        this.located = true;
    }

    public final void setStatus(int status) {
    }

    public final void setOnline(boolean online) {
    }

    public final void setCacheUsed(boolean used) {
    }

    public final void onResult(final JsonObject place) {

    }

    /**
     * Must run before any result arrives, because handleResult uses prefs; the default of 20
     * matches the field's initial timeout.
     */
    public final void onCreate() {
        prefs = mContext.getSharedPreferences(
                "MY_PREF",
                Context.MODE_PRIVATE);
        timeout = prefs.getInt("edittimeout", 20);
    }


    /**
     * Unbinds and stops the service only while it is connected, then drops the reference;
     * exceptions are printed and swallowed.
     */
    public final void onDestroy() {
        try {
            if (locationService != null && serviceConnection != null) {
                mContext.unbindService(serviceConnection);
                Intent intent = new Intent(mContext, LocationService.class);
                locationService.stopService(intent);
                locationService = null;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebinds only when a request is marked as in progress.
     */
    public final void onStart() {
        if (locating) {
            bindService();
        }
    }

    public final void setBindable(boolean flag) {
        this.bindable = flag;
    }

    public final void clearStarted(boolean temporary) {
        this.started = false;
    }

    /**
     * Same steps as onDestroy: unbind, stop and forget the service when one is connected.
     */
    public final void onStop() {
        try {
            if (locationService != null && serviceConnection != null) {
                mContext.unbindService(serviceConnection);
                Intent intent = new Intent(mContext, LocationService.class);
                locationService.stopService(intent);
                locationService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
