package com.meltavex.mobile.android.ui.view.pulltorefresh;

/** The end of the refreshable view a pull starts from. */
public enum PullToRefreshBase$Mode {
	PULL_FROM_START, PULL_FROM_END
}
