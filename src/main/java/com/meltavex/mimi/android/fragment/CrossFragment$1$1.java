/*
 * Runs on the UI handler after a successful remove request and drops the matching history row from
 * the adapter, if the adapter exists.
 */
package com.meltavex.mimi.android.fragment;

class CrossFragment$1$1 implements Runnable {
    private CrossFragment$1 response;

    CrossFragment$1$1(CrossFragment$1 response) {
        this.response = response;
    }

    @Override
    public void run() {
        if (response.fragment.adapter != null) {
            response.fragment.adapter.removeCircle(response.circleId);
        }
    }
}
