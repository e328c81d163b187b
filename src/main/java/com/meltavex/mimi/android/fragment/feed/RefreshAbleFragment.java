/*
 * Contract for feed fragments that can begin a refresh and stop one already running.
 */
package com.meltavex.mimi.android.fragment.feed;

public interface RefreshAbleFragment {
    public void refresh();
    public void stopRefresh();
    
}
