/*
 * Screen that lists the stored news notifications. It registers itself as the NewsDataManager
 * observer when its view is built and clears that on destroy. The first onStart with a logged-in
 * user, and each manager callback with true, reload the list on a worker thread and post it back.
 * Pulling down asks the manager to fetch from the server, and the reply comes back here through
 * onNewsDataChanged. Resuming cancels the news notification.
 */
package com.meltavex.mimi.android.fragment.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.ui.view.pulltorefresh.RenrenPullToRefreshListView;
import com.meltavex.mobile.android.ui.view.pulltorefresh.RenrenPullToRefreshListView.OnPullDownListener;
import com.meltavex.mobile.android.utils.AppInfo;

public class NewsFragment extends Fragment implements NewsDataManager$NewsDataObserver,
    OnPullDownListener {

  private boolean hasLoaded = false;

  NewsListAdapter adapter;

  RenrenPullToRefreshListView listView;

  TextView emptyView;

  long lastRefreshTime;

  private View rootView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated with no parent, so the layout root's own layout parameters are not applied.
    rootView = inflater.inflate(R.layout.fragment_news, null);
    setHasOptionsMenu(true);
    mActionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
    if (mActionBar != null) {
      mActionBar.setDisplayUseLogoEnabled(true);
      mActionBar.setIcon(R.drawable.whisper_logo);
      mActionBar.setHomeButtonEnabled(true);
      mActionBar.setDisplayHomeAsUpEnabled(true);
    mActionBar.setTitle("消息");
    }
    // Replaces any earlier observer, so only one screen receives manager callbacks at a time.
    NewsDataManager.getInstance().setObserver(this);
    listView = (RenrenPullToRefreshListView) rootView.findViewById(R.id.fragment_news_listview);
    listView.getRefreshableView().setSelector(R.drawable.transparent_selector);
    listView.getRefreshableView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    listView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    emptyView = (TextView) rootView.findViewById(R.id.fragment_news_empty);
    listView.setOnPullDownListener(this);
    adapter = new NewsListAdapter(getActivity());
    listView.setAdapter(adapter);

    listView.setOnPullEventListener(new NewsFragment$1(this));
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Manager jobs skip the observer callback once this is cleared.
    NewsDataManager.getInstance().clearObserver();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    if (item.getItemId() == android.R.id.home) {
      getActivity().onBackPressed();
      result = true;
    } else {
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  @Override
  public void onStart() {
    super.onStart();
    // hasLoaded limits this first load to one per fragment instance; later reloads come from
    // observer callbacks.
    if (!hasLoaded && UserInfo.getInstance().isLogin()) {
      hasLoaded = true;
      onNewsDataChanged(true);
    }
  }

  @Override
  public final void onRefresh() {
    if (UserInfo.getInstance().isLogin()) {
      // true stops the reply from broadcasting the count; when the reply brings data, the reload
      // it triggers clears the counts through NewsFragment$2 instead.
      NewsDataManager.getInstance().loadNewsFromNet(true);
    }
  }

  @Override
  public final void onLoadMore() {
  }

  @Override
  public final void onSelectionChanged() {
    if (!NewsDataManager.getInstance().hasMarkedIds()) {
      emptyView.setVisibility(View.VISIBLE);
    } else {
      emptyView.setVisibility(View.GONE);
    }
  }

  @Override
  public final void onNewsDataChanged(boolean isChange) {
    // true reloads off the UI thread because loadNewsList reads the database; false needs only UI
    // work, so it is posted straight to the UI handler.
    if (isChange) {
      new Thread(new NewsFragment$2(this)).start();
    } else {
      AppInfo.getUiHandler().post(new NewsFragment$3(this));
    }
  }

  private ActionBar mActionBar;

  @Override
  public void onResume() {
    super.onResume();
    NewsNotificationManager.getInstance().cancelNewsNotification();
  }
}
