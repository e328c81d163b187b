/*
 * Callback that notifyObservers calls with the reply code and the branch's parameters.
 */
package com.meltavex.mimi.android.fragment.feed.data;

public interface FeedDataObserver {
    public void onDataChanged(String type, Object... params);
}
