/*
 * Worker-thread job that empties the notification store, then rebroadcasts the unread total, which
 * the count job computes after this lock is released, and asks the observer to reload the now
 * empty list.
 */
package com.meltavex.mimi.android.fragment.news;

import com.meltavex.mimi.android.data.dao.NewsDAO;
import com.meltavex.mobile.android.utils.AppInfo;

class NewsDataManager$6 implements Runnable {
  private NewsDataManager manager;

  NewsDataManager$6(NewsDataManager manager) {
    this.manager = manager;
  }

  @Override
  public void run() {
    synchronized (manager.lock) {
      NewsDAO.deleteAll(AppInfo.getAppContext());
      manager.broadcastNewsCount();
      if (manager.observer != null) {
        manager.observer.onNewsDataChanged(true);
      }
    }
  }
}
