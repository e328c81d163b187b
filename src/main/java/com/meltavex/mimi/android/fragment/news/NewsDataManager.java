/*
 * Single shared entry point for the stored news notifications. Each change to the store runs on a
 * new thread as one of the NewsDataManager$N jobs, and each job does its database work while
 * holding lock. Results reach the screen through the one registered observer and through the
 * unread-count broadcast. The set of marked ids is kept only in memory and is cleared on every
 * loadNewsList call.
 */
package com.meltavex.mimi.android.fragment.news;

import com.meltavex.mimi.android.data.dao.NewsDAO;
import com.meltavex.mobile.android.utils.AppInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NewsDataManager {

  NewsDataManager$NewsDataObserver observer;

  public static NewsDataManager getInstance() {
    return NewsDataManager$NewsDataManagerInstanceHolder.instance;
  }

  /**
   * Ids of notifications marked through markNews. When the set is empty, the fragment shows its
   * empty view.
   */
  private Set markedIds = new HashSet();

  Object lock = new Object();

  public final void setObserver(NewsDataManager$NewsDataObserver observer) {
    this.observer = observer;
  }

  public final void clearObserver() {
    this.observer = null;
  }

  public final boolean hasMarkedIds() {
    return (markedIds.size() > 0);
  }

  public final List loadNewsList() {
    List list = null;
    synchronized (lock) {
      markedIds.clear();
      list = NewsDAO.loadAll(AppInfo.getAppContext());
    }
    return list;
  }

  /**
   * The observer hears of the selection change at once, while the store update and the count
   * broadcast follow on the worker thread.
   */
  public final void dismissNews(long l) {
    if (markedIds.contains(l)) {
      markedIds.remove(l);
    }
    if (observer != null) {
      observer.onSelectionChanged();
    }
    new Thread(new NewsDataManager$2(this, l)).start();
  }

  /** The feed's detail was seen: as dismissNews. */
  public final void markFeedRead(long feedId) {
    dismissNews(feedId);
  }

  /** The feed is gone from the server: as deleteNews. */
  public final void removeFeed(long feedId) {
    deleteNews(feedId);
  }

  public final void clearMarkedIds() {
    markedIds.clear();
  }

  public final void markNews(long l) {
    if (!markedIds.contains(l)) {
      markedIds.add(l);
    }
  }

  public final void deleteNews(long l) {
    new Thread(new NewsDataManager$5(this, l)).start();
  }

  public final void loadNewsFromNet(boolean flag) {
    new Thread(new NewsDataManager$1(this, flag)).start();
  }

  public final void deleteAllNews() {
    new Thread(new NewsDataManager$6(this)).start();
  }

  public final void clearNewsCount() {
    new Thread(new NewsDataManager$3(this)).start();
  }

  public final void broadcastNewsCount() {
    new Thread(new NewsDataManager$4(this)).start();
  }
}
