/*
 * One list row's pair of models; rightModel stays null when the row has only a left model.
 */
package com.meltavex.mimi.android.fragment.news;

class NewsListAdapter$NewsListItem {
    NewsModel leftModel;
    NewsModel rightModel;

    private NewsListAdapter$NewsListItem(NewsListAdapter adapter) {
    }

    NewsListAdapter$NewsListItem(NewsListAdapter adapter, byte b) {
        this(adapter);
    }
}
