/*
 * Interface with no declared methods.
 */
package com.meltavex.mobile.android.ui.view.pulltorefresh;

public interface IPullToRefresh {
}
