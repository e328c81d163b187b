/*
 * Receives news-count broadcasts and updates the badge in the action view.
 */
package com.meltavex.mimi.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class FeedFragment$9 extends BroadcastReceiver {
    private FeedFragment fragment;

    FeedFragment$9(
            FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            int newsCount = intent.getIntExtra("news_count", 0);
            if (newsCount > 0) {
                // The label is capped above 99: a count of 150 shows "99+", while 42 shows "42".
                if (newsCount > 99) {
                    fragment.newsCountView.setText("99+");
                } else {
                    fragment.newsCountView.setText(String.valueOf(newsCount));
                }
                fragment.newsCountView.setVisibility(View.VISIBLE);
            } else {
                fragment.newsCountView.setText(String.valueOf(newsCount));
                fragment.newsCountView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
