/*
 * Caches the child views of one half of a news row, so bindModel can update them without repeated
 * findViewById lookups.
 */
package com.meltavex.mimi.android.fragment.news;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meltavex.mobile.android.img.recycling.view.AutoAttachRecyclingImageView;

class NewsListAdapter$NewsViewHolder {
    View avatar;
    View container;
    View divider;
    TextView durationText;
    AutoAttachRecyclingImageView image;
    ImageButton likeButton;
    ImageButton shareButton;
    TextView titleText;
    View voiceView;

    private NewsListAdapter$NewsViewHolder(NewsListAdapter adapter) {
    }

    /**
     * The byte argument is ignored and only selects this package-visible constructor.
     */
    NewsListAdapter$NewsViewHolder(NewsListAdapter adapter, byte b) {
        this(adapter);
    }
}
