/*
 * Worker-thread job that asks the server for notifications newer than the highest id stored
 * locally, and hands the reply to NewsDataManager$1$1.
 */
package com.meltavex.mimi.android.fragment.news;

import com.meltavex.mimi.android.data.dao.NewsDAO;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mobile.android.network.talk.db.orm.util.Log;
import com.meltavex.mobile.android.utils.AppInfo;

class NewsDataManager$1 implements Runnable {
  final NewsDataManager manager;
  final boolean notifyChange;

  NewsDataManager$1(NewsDataManager manager, boolean notifyChange) {
    this.manager = manager;
    this.notifyChange = notifyChange;
  }

  @Override
  public void run() {
    long lastNotifyId = 0;
    // The lock covers only the database read and is released before the network call, so other
    // store jobs are not blocked while this one waits on the server.
    synchronized (manager.lock) {
      lastNotifyId = NewsDAO.maxNotifyId(AppInfo.getAppContext());
    }
    NewsDataManager$1$1 responseListener = new NewsDataManager$1$1(this);
    Log.d("NewsDataManager", "loadNewsFromNet lastNotifyId = " + lastNotifyId);
    ServiceProvider.getNotifyList(lastNotifyId, responseListener);
  }
}
