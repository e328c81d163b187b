/*
 * Posted to the UI thread when the store did not change: it ends the pull refresh and takes the
 * last accepted check time as the refresh time, without reloading the list.
 */
package com.meltavex.mimi.android.fragment.news;

import com.meltavex.mimi.android.utils.Methods;
import com.meltavex.mimi.android.utils.SettingManager;

class NewsFragment$3 implements Runnable {
  private NewsFragment fragment;

  NewsFragment$3(NewsFragment fragment) {
    this.fragment = fragment;
  }

  public void run() {
    if (Methods.isFragmentAlive(fragment)) {
      fragment.listView.onRefreshComplete();
      fragment.lastRefreshTime = SettingManager.getInstance().getLastCheck();
    }
  }
}
