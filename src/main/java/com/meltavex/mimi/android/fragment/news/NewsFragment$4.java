/*
 * Ends the pull-to-refresh animation on the list if the fragment is still alive.
 */
package com.meltavex.mimi.android.fragment.news;

import com.meltavex.mimi.android.utils.Methods;

class NewsFragment$4 implements Runnable {
  private NewsFragment fragment;

  public void run() {
    if (Methods.isFragmentAlive(fragment))
      fragment.listView.onRefreshComplete();
  }
}
