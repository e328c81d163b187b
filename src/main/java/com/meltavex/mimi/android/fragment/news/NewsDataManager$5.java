/*
 * Worker-thread job that deletes one stored notification by id, then rebroadcasts the unread total
 * and asks the observer to reload.
 */
package com.meltavex.mimi.android.fragment.news;

import com.meltavex.mimi.android.data.dao.NewsDAO;
import com.meltavex.mobile.android.utils.AppInfo;

class NewsDataManager$5 implements Runnable {
  private NewsDataManager manager;

  private long newsId;

  NewsDataManager$5(NewsDataManager manager, long newsId) {
    this.manager = manager;
    this.newsId = newsId;
  }

  @Override
  public void run() {
    synchronized (manager.lock) {
      NewsDAO.deleteById(AppInfo.getAppContext(), newsId);
      manager.broadcastNewsCount();
      // The observer is null once the fragment's onDestroy has called clearObserver.
      if (manager.observer != null) {
        manager.observer.onNewsDataChanged(true);
      }
    }
  }
}
