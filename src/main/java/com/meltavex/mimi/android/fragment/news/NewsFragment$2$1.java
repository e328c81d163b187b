/*
 * Runs on the UI thread with a freshly loaded notification list, and shows it only if the fragment
 * is still alive.
 */
package com.meltavex.mimi.android.fragment.news;

import android.view.View;

import com.meltavex.mimi.android.utils.Methods;
import com.meltavex.mimi.android.utils.SettingManager;

import java.util.List;

class NewsFragment$2$1 implements Runnable {
  private NewsFragment$2 outer;

  private List list;

  NewsFragment$2$1(NewsFragment$2 outer, List list) {
    this.outer = outer;
    this.list = list;
  }

  @Override
  public void run() {
    if (Methods.isFragmentAlive(outer.fragment)) {
      outer.fragment.adapter.setItems(list);
      outer.fragment.listView.onRefreshComplete();
      outer.fragment.lastRefreshTime = SettingManager.getInstance().getLastCheck();
      // loadNewsList has just cleared the marked ids, so the empty view shows unless markNews was
      // called between that load and this post.
      if (!NewsDataManager.getInstance().hasMarkedIds()) {
        outer.fragment.emptyView.setVisibility(View.VISIBLE);
      } else {
        outer.fragment.emptyView.setVisibility(View.GONE);
      }
    }
  }
}
