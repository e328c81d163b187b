package com.meltavex.mobile.android.ui.view.pulltorefresh;

/** Told every change of the pull state. */
public interface PullToRefreshBase$OnPullEventListener {
	void onPullEvent(PullToRefreshBase$State state);
}
