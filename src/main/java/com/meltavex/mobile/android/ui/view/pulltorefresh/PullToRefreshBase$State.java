package com.meltavex.mobile.android.ui.view.pulltorefresh;

/** RESET when idle, PULL_TO_REFRESH while pulled less than the header, RELEASE_TO_REFRESH beyond it. */
public enum PullToRefreshBase$State {
	RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
}
