/*
 * Fetches the ConnectivityManager from the application held by TalkManager, so callers need no
 * Context of their own.
 */
package com.meltavex.mobile.android.network.talk.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import com.meltavex.mobile.android.network.talk.TalkManager;

public final class SystemService {
    public static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) TalkManager.INSTANCE.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
