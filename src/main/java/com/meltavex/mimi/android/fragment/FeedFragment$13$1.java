/*
 * FeedFragment$13 schedules this task after showing a cached list opened from the tab. It starts a
 * real pull refresh, then clears isFromTab so this happens only once.
 */
package com.meltavex.mimi.android.fragment;

class FeedFragment$13$1 implements Runnable {
        private FeedFragment$13 owner;

        FeedFragment$13$1(
                FeedFragment$13 owner) {
            this.owner = owner;
        }

        public void run() {
            owner.fragment.pullListView.refresh();
            owner.fragment.isFromTab = false;
        }
    }
