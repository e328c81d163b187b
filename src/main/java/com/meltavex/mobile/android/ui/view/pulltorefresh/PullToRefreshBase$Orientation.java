package com.meltavex.mobile.android.ui.view.pulltorefresh;

public enum PullToRefreshBase$Orientation {
	VERTICAL, HORIZONTAL
}
