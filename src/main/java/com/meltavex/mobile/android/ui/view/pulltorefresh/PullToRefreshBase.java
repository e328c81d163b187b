/*
 * Vertical layout with the header above the refreshable view; the header's height is 0 while
 * closed. onInterceptTouchEvent looks for a downward drag that starts while isReadyForPull holds.
 * Once it claims the gesture, onTouchEvent sets the header height from the drag and moves the
 * state machine. setState passes each change to the header's state method and then to the
 * listener. The header's content height is the line between cancelling and refreshing.
 */
package com.meltavex.mobile.android.ui.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A header above a refreshable view. Pulling the view down from its top opens the header; released
 * beyond the header's height the view refreshes (onRefreshing) until onRefreshComplete(), released
 * earlier the header closes again (onPullCanceled).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements IPullToRefresh {

	/** The header opens by half the distance the finger moves. */
	private static final float FRICTION = 2f;

	private final LoadingLayout header;
	private final T refreshableView;
	/**
	 * Smallest drag in pixels that counts as a pull.
	 */
	private final int touchSlop;
	private PullToRefreshBase$State state = PullToRefreshBase$State.RESET;
	private PullToRefreshBase$OnPullEventListener pullEventListener;
	private boolean refreshable = true;
	/**
	 * True from the move that claims a gesture until its up or cancel; onTouchEvent ignores events
	 * otherwise.
	 */
	private boolean pulling = false;
	/**
	 * Touch-down point. downY moves to the claim point, so the header grows from zero instead of
	 * jumping by the slop.
	 */
	private float downX, downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Only a start-side header is created, so this class never handles pulls from the end.
		header = new FlipLoadingLayout(context, PullToRefreshBase$Mode.PULL_FROM_START,
				PullToRefreshBase$Orientation.VERTICAL, null);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		refreshableView = createRefreshableView(context);
		// Height 0 with weight 1 gives the refreshable view all the height the header leaves.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context);

	/** True when the refreshable view is at its top, so that a pull down opens the header. */
	protected abstract boolean isReadyForPull();

	protected abstract void onRefreshing();

	protected abstract void onPullCanceled();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final LoadingLayout getHeaderLayout() {
		return header;
	}

	public final LoadingLayout getLoadingLayout() {
		return header;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return header;
	}

	public final void setOnPullEventListener(PullToRefreshBase$OnPullEventListener listener) {
		pullEventListener = listener;
	}

	/** Whether pulling down refreshes. */
	public final void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}

	/** Opens the header and refreshes, as a pull released beyond the header does. */
	public final void startRefresh() {
		// Ignored while already refreshing, so onRefreshing runs once per refresh.
		if (state == PullToRefreshBase$State.REFRESHING)
			return;
		setHeaderHeight(header.getContentSize());
		setState(PullToRefreshBase$State.REFRESHING);
		onRefreshing();
	}

	/** Closes the header after a refresh. */
	public final void onRefreshComplete() {
		// Also used after a cancelled pull. Moving to RESET calls header.reset and notifies the
		// listener, unless the state is already RESET.
		setHeaderHeight(0);
		setState(PullToRefreshBase$State.RESET);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, or with refreshing turned off, every touch goes to the children.
		if (!refreshable || state == PullToRefreshBase$State.REFRESHING)
			return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			// Claims only a drag that goes down past the slop, is steeper than it is wide, and
			// starts with the child at its top. With a slop of 16, 20 px down and 5 across claims
			// it; 20 down and 25 across does not.
			if (!pulling && dy > touchSlop && dy > Math.abs(event.getX() - downX) && isReadyForPull()) {
				pulling = true;
				downY = event.getY();
			}
			break;
		}
		// Returning true takes the rest of the gesture from the child, and later events arrive at
		// onTouchEvent.
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!pulling)
			return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Dragging 150 px below the claim point opens 75 px; dragging back above it clamps at
			// 0. With a 60 px content, 75 ≥ 60 gives RELEASE_TO_REFRESH, and onPull receives 1.25.
			int height = Math.max(0, Math.round((event.getY() - downY) / FRICTION));
			int size = header.getContentSize();
			setHeaderHeight(height);
			header.onPull(height / (float) size);
			setState(height >= size ? PullToRefreshBase$State.RELEASE_TO_REFRESH : PullToRefreshBase$State.PULL_TO_REFRESH);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			if (state == PullToRefreshBase$State.RELEASE_TO_REFRESH) {
				// The header snaps to exactly its content height for the refresh, with no
				// animation.
				setHeaderHeight(header.getContentSize());
				setState(PullToRefreshBase$State.REFRESHING);
				onRefreshing();
			} else {
				// A short pull closes the header and resets before the subclass learns of the
				// cancel.
				onRefreshComplete();
				onPullCanceled();
			}
			break;
		}
		// Consumes every event of a claimed gesture, including the up.
		return true;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		lp.height = height;
		header.setLayoutParams(lp);
	}

	private void setState(PullToRefreshBase$State newState) {
		// Repeated moves within one state do not repeat the header update or the listener call.
		if (state == newState)
			return;
		state = newState;
		switch (newState) {
		case RESET:
			header.reset();
			break;
		case PULL_TO_REFRESH:
			header.pullToRefresh();
			break;
		case RELEASE_TO_REFRESH:
			header.releaseToRefresh();
			break;
		case REFRESHING:
			header.refreshing();
			break;
		}
		// The listener hears the new state after the header has changed.
		if (pullEventListener != null)
			pullEventListener.onPullEvent(newState);
	}

	final boolean isRefreshing() {
		return state == PullToRefreshBase$State.REFRESHING;
	}
}
