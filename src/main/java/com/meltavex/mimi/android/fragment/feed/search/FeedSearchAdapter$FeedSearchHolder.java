/*
 * Caches view references for one FeedSearchAdapter row showing two feed items side by side; index
 * 0 of each array is the left cell and index 1 the right. getView fills it once per inflated row
 * and keeps it as the row's tag.
 */
package com.meltavex.mimi.android.fragment.feed.search;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.mimi.android.fragment.feed.SquareLayout;
import com.meltavex.mobile.android.img.recycling.view.RoundedImageView;

public class FeedSearchAdapter$FeedSearchHolder {
    public SquareLayout[] itemLayouts = new SquareLayout[2];
    public RoundedImageView[] coverImages = new RoundedImageView[2];
    public TextView[] tagTexts = new TextView[2];
    public TextView[] viewCounts = new TextView[2];
    public TextView[] commentCounts = new TextView[2];
    public TextView[] authorNames = new TextView[2];
    public RelativeLayout[] durationLayouts = new RelativeLayout[2];
    public TextView[] durations = new TextView[2];

    public FeedSearchAdapter$FeedSearchHolder(FeedSearchAdapter feedSearchAdapter) {
    }
}
