/*
 * Wraps a ListView in PullToRefreshBase and turns the base class's pull events and the list's
 * scroll events into calls on one OnPullDownListener. The base class builds the list through
 * createRefreshableView, asks isReadyForPull before a pull may begin, and reports onRefreshing or
 * onPullCanceled, which are passed to the listener. The view registers itself as the list's scroll
 * listener, so onScroll can ask for more rows once the last row shows. A loadingMore flag lets
 * only one such request run until onLoadMoreComplete or disableLoadMore clears it. Many public
 * methods are aliases that forward to one another.
 */
package com.meltavex.mobile.android.ui.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A pull-to-refresh ListView. Pulling down asks the OnPullDownListener to refresh; with load-more
 * enabled, a footer with a spinner ends the list, and scrolling to it (with rows in the list) asks
 * for more once until onLoadMoreComplete(). Load-more starts disabled.
 */
public class RenrenPullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	/**
	 * Every method has an empty default, so a listener overrides only the events it needs.
	 */
	public interface OnPullDownListener {
		/** Pulled down (or startRefresh()): load the newest, then call onRefreshComplete(). */
		default void onRefresh() {
		}

		/** Scrolled to the end with load-more enabled: load more, then call onLoadMoreComplete(). */
		default void onLoadMore() {
		}

		/** Called just before onLoadMore(). */
		default void onLoadStart() {
		}

		/** A pull was released before the refresh point. */
		default void onPullDownCancel() {
		}

		/** The user started to scroll the list. */
		default void onScrollStarted() {
		}
	}

	/**
	 * May stay null; each callback site checks for null first, and onScroll never starts a load
	 * without a listener.
	 */
	private OnPullDownListener listener;
	/**
	 * Built on the first enableLoadMore and dropped by disableLoadMore, so at most one footer is
	 * attached at a time.
	 */
	private View footer;
	private boolean loadMoreEnabled = false;
	/**
	 * Set by onScroll when it asks for more; while it is true no further load-more is requested.
	 */
	private boolean loadingMore = false;

	public RenrenPullToRefreshListView(Context context) {
		this(context, null);
	}

	public RenrenPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A ListView holds a single OnScrollListener, so setting another one on getListView()
		// would stop both load-more and onScrollStarted.
		getRefreshableView().setOnScrollListener(this);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView listView = new ListView(context);
		// Android saves and restores a view's state, such as the list's scroll position, only for
		// views that have an id.
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView lv = getRefreshableView();
		// Ready only while the first row sits fully at the top: position 0 and not scrolled above
		// the top padding. An empty list also counts as ready. With padding 0, a top of 0 is ready
		// and a top of -5 is not.
		return lv.getFirstVisiblePosition() == 0
				&& (lv.getChildCount() == 0 || lv.getChildAt(0).getTop() >= lv.getPaddingTop());
	}

	@Override
	protected void onRefreshing() {
		if (listener != null)
			listener.onRefresh();
	}

	@Override
	protected void onPullCanceled() {
		if (listener != null)
			listener.onPullDownCancel();
	}

	public final void setOnPullDownListener(OnPullDownListener listener) {
		this.listener = listener;
	}

	public final ListView getListView() {
		return getRefreshableView();
	}

	public final void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public final void refresh() {
		startRefresh();
	}

	public final void refreshComplete() {
		onRefreshComplete();
	}

	/** Makes the list refreshable by pulling (as it is when created). */
	public final void setup() {
		setRefreshable(true);
	}

	public final void setLoadingViewEnabled(boolean enabled) {
		setRefreshable(enabled);
	}

	/** Adds the footer; reaching it asks the listener for more. */
	public final void enableLoadMore() {
		if (footer == null) {
			LinearLayout layout = new LinearLayout(getContext());
			// 10 dp in pixels: at a density of 2.0 this gives 20 px.
			int padding = (int) (10 * getResources().getDisplayMetrics().density);
			layout.setPadding(padding, padding, padding, padding);
			layout.setGravity(Gravity.CENTER);
			layout.addView(new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall));
			TextView text = new TextView(getContext());
			text.setText("正在加载…");
			text.setPadding(padding, 0, 0, 0);
			layout.addView(text);
			footer = layout;
			// The footer is not selectable, and it is counted by getFooterViewsCount, which
			// onScroll subtracts so that the footer alone never triggers a load.
			getRefreshableView().addFooterView(footer, null, false);
		}
		// A second call only sets the flag, because the footer already exists.
		loadMoreEnabled = true;
	}

	public final void disableLoadMore() {
		if (footer != null) {
			getRefreshableView().removeFooterView(footer);
			// Nulling the field makes the next enableLoadMore build a new footer.
			footer = null;
		}
		loadMoreEnabled = false;
		// Clears a load still in progress, so a list that is enabled again can ask once more even
		// if the last load was never completed.
		loadingMore = false;
	}

	public final void showLoadMore() {
		enableLoadMore();
	}

	public final void hideLoadMore() {
		disableLoadMore();
	}

	public final void hideFooter() {
		disableLoadMore();
	}

	public final void onLoadMoreComplete() {
		loadingMore = false;
	}

	public final void loadMoreComplete() {
		onLoadMoreComplete();
	}

	public final void notifyLoadComplete() {
		onLoadMoreComplete();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a drag by the finger counts; flings and the idle state do not.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL && listener != null)
			listener.onScrollStarted();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		ListView lv = getRefreshableView();
		// only when rows besides header and footer views are there and the last one is in view
		if (loadMoreEnabled && !loadingMore && !isRefreshing() && listener != null
				&& totalItemCount > lv.getHeaderViewsCount() + lv.getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// The flag is set before the callbacks, so scroll events that arrive during the load
			// do not ask again. Example: 1 header, 1 footer and 10 rows give a total of 12; first
			// visible 5 plus 7 visible is 12, which is at least 12, so the load fires.
			loadingMore = true;
			listener.onLoadStart();
			listener.onLoadMore();
		}
	}
}
