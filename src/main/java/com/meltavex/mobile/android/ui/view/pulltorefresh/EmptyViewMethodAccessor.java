/*
 * Contract for views that accept a view to display while they hold no content.
 */
package com.meltavex.mobile.android.ui.view.pulltorefresh;

import android.view.View;

/**
 * 用于切换空View，控件空时，显示此View
 * 抽象方法为外部可调用的方法
 *
 */
public interface EmptyViewMethodAccessor {

  public void setEmptyView(View emptyView);
}
