/*
 * Tag object for an inflated row view, holding the header view and one NewsViewHolder for each
 * half of the row.
 */
package com.meltavex.mimi.android.fragment.news;

import android.view.View;

class NewsListAdapter$ViewHolder {
    private NewsListAdapter adapter;
    NewsListAdapter$NewsViewHolder leftHolder;
    View root;
    NewsListAdapter$NewsViewHolder rightHolder;

    /**
     * Both halves are created here so getView can assign their views right after construction.
     */
    private NewsListAdapter$ViewHolder(NewsListAdapter adapter) {
        this.adapter = adapter;
        this.leftHolder = new NewsListAdapter$NewsViewHolder(this.adapter, (byte) 0);
        this.rightHolder = new NewsListAdapter$NewsViewHolder(this.adapter, (byte) 0);
    }

    NewsListAdapter$ViewHolder(NewsListAdapter adapter, byte b) {
        this(adapter);
    }
}
