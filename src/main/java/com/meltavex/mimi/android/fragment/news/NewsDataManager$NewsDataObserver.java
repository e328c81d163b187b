/*
 * Callback from NewsDataManager: onNewsDataChanged(true) means the stored list should be reloaded,
 * and false means the store was not changed.
 */
package com.meltavex.mimi.android.fragment.news;

public interface NewsDataManager$NewsDataObserver {

  public void onNewsDataChanged(boolean isChange);

  public void onSelectionChanged();
}
