/*
 * Click handler for the share button in the first-publish popup. It captures the anchored feed row
 * as a bitmap with FeedUtils.captureShareBitmap (argument 200), opens the share activity for the
 * item with that bitmap, and then dismisses the popup.
 */
package com.meltavex.mimi.android.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.PopupWindow;

import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.fragment.feed.data.FeedUtils;
import com.meltavex.mimi.android.friends.ShareUtil;

class FeedFragment$14 implements View.OnClickListener {
    private FeedFragment fragment;

    private View anchorView;

    private FeedItem item;

    private PopupWindow popup;

    FeedFragment$14(
            FeedFragment fragment, View v, FeedItem item, PopupWindow prompt) {
        this.fragment = fragment;
        this.anchorView = v;
        this.item = item;
        this.popup = prompt;
    }

    @Override
    public void onClick(View view) {
        // The capture uses the feed row saved when the popup was built, not the button that was
        // clicked.
        View v = anchorView;
        Bitmap bitmap = FeedUtils.captureShareBitmap(v, 200);
        ShareUtil.getInstance();
        ShareUtil.startShareActivity(fragment.getActivity(), item,bitmap);
        popup.dismiss();
    }

}
