/*
 * Click handler for the news action view in the options menu. It opens MoreTabActivity with false,
 * just as the news menu item does.
 */
package com.meltavex.mimi.android.fragment;

import android.view.View;

import com.meltavex.mimi.android.activity.MoreTabActivity;

class FeedFragment$5 implements View.OnClickListener {
    private FeedFragment fragment;

    FeedFragment$5(
            FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        MoreTabActivity.start(fragment.getActivity(), false);

    }
}
