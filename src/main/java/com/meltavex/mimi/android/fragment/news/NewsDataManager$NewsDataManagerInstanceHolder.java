/*
 * Holds the single NewsDataManager, which class initialization builds once, when getInstance first
 * reads it.
 */
package com.meltavex.mimi.android.fragment.news;

class NewsDataManager$NewsDataManagerInstanceHolder {
  public static NewsDataManager instance = new NewsDataManager();

  private NewsDataManager$NewsDataManagerInstanceHolder() {
  }
}
