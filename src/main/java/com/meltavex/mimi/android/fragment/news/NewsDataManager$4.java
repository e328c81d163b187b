/*
 * Worker-thread job that reads the total from NewsDAO.sumNotifyCount and broadcasts it in the
 * news_count extra.
 */
package com.meltavex.mimi.android.fragment.news;

import android.content.Intent;

import com.meltavex.mimi.android.data.dao.NewsDAO;
import com.meltavex.mobile.android.utils.AppInfo;

class NewsDataManager$4 implements Runnable {
  private NewsDataManager manager;

  NewsDataManager$4(NewsDataManager manager) {
    this.manager = manager;
  }

  @Override
  public void run() {
    // Summing under the lock means the total never includes a merge from NewsDataManager$1$1 that
    // is only partly applied.
    synchronized (manager.lock) {
      int newsCount = NewsDAO.sumNotifyCount(AppInfo.getAppContext());
      Intent intent = new Intent("com.renrne.mimi.android.notify_news_count");
      intent.putExtra("news_count", newsCount);
      AppInfo.getAppContext().sendBroadcast(intent);
    }
  }
}
