/*
 * Worker-thread job that marks one stored notification read and then rebroadcasts the unread
 * total.
 */
package com.meltavex.mimi.android.fragment.news;

import com.meltavex.mimi.android.data.dao.NewsDAO;
import com.meltavex.mobile.android.utils.AppInfo;

class NewsDataManager$2 implements Runnable {
  private NewsDataManager manager;

  private long newsId;

  NewsDataManager$2(NewsDataManager manager, long newsId) {
    this.manager = manager;
    this.newsId = newsId;
  }

  @Override
  public void run() {
    synchronized (manager.lock) {
      NewsDAO.markRead(AppInfo.getAppContext(), newsId);
      // broadcastNewsCount starts a thread that takes this same lock, so the sum runs only after
      // markRead is done.
      manager.broadcastNewsCount();
    }
  }
}
