/*
 * Applies a loaded history list on the UI thread: it marks the history request done (flag 1),
 * inserts the rows at the front, then checks whether both loads have finished.
 */
package com.meltavex.mimi.android.fragment;

import java.util.ArrayList;

class CrossFragment$2$1 implements Runnable {
    private CrossFragment$2 response;
    private ArrayList list;

    CrossFragment$2$1(CrossFragment$2 response, ArrayList list) {
        this.response = response;
        this.list = list;
    }

    @Override
    public void run() {
        response.fragment.circlesLoaded = 1;
        response.fragment.adapter.addHistoryCircles(list);
        response.fragment.checkLoadFinished();
    }
}
