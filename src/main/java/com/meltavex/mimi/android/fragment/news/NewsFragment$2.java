/*
 * Worker-thread job that loads the stored list, posts it to the UI thread, and then clears the
 * unread counts, which broadcasts 0.
 */
package com.meltavex.mimi.android.fragment.news;

import com.meltavex.mobile.android.utils.AppInfo;

import java.util.List;

class NewsFragment$2 implements Runnable {
  final NewsFragment fragment;

  NewsFragment$2(NewsFragment fragment) {
    this.fragment = fragment;
  }

  public void run() {
    List list = NewsDataManager.getInstance().loadNewsList();
    AppInfo.getUiHandler().post(new NewsFragment$2$1(this, list));
    NewsDataManager.getInstance().clearNewsCount();
  }
}
