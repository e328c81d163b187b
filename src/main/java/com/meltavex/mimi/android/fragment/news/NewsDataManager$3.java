/*
 * Worker-thread job that resets the stored notification counts and broadcasts 0 directly instead
 * of summing the table.
 */
package com.meltavex.mimi.android.fragment.news;

import android.content.Intent;

import com.meltavex.mimi.android.data.dao.NewsDAO;
import com.meltavex.mobile.android.utils.AppInfo;

class NewsDataManager$3 implements Runnable {
  private NewsDataManager manager;

  NewsDataManager$3(NewsDataManager manager) {
    this.manager = manager;
  }

  @Override
  public void run() {
    synchronized (manager.lock) {
      NewsDAO.resetNotifyCount(AppInfo.getAppContext());
      // The broadcast is sent while the lock is held, so a count job queued behind this one can
      // only broadcast a total taken after the reset.
      Intent intent = new Intent("com.renrne.mimi.android.notify_news_count");
      intent.putExtra("news_count", 0);
      AppInfo.getAppContext().sendBroadcast(intent);
    }
  }
}
