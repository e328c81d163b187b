/*
 * Feed search screen: it shows a grid of hot topics and, after a query is submitted, a paged list
 * of matching feeds with a header for empty-result notices. onCreateView builds the layout,
 * adapters and request helper, and these must exist before onActivityCreated sets the content view
 * and starts the first request. Submitting a query resets the paging state and calls requestData.
 * Replies come back through onResult, which picks a Runnable by request id and posts it to the app
 * handler to update the views. Those Runnables read the package-visible fields (grid, adapters,
 * list, query, offset, newQuery, keyboardVisible) directly.
 */
package com.meltavex.mimi.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.devspark.progressfragment.ProgressFragment;
import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.fragment.feed.FeedRequestBusiness;
import com.meltavex.mimi.android.fragment.feed.FeedResHandler;
import com.meltavex.mimi.android.fragment.feed.KBSpcetorRelativeLayout;
import com.meltavex.mimi.android.fragment.feed.KBSpcetorRelativeLayout$OnSizeChangedCallback;
import com.meltavex.mimi.android.fragment.feed.data.FeedDataParser;
import com.meltavex.mimi.android.fragment.feed.data.FeedUtils;
import com.meltavex.mimi.android.fragment.feed.search.FeedSearchTopicAdapter;
import com.meltavex.mimi.android.fragment.feed.search.FeedSearchedAdapter;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.utils.Methods;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mobile.android.ui.view.pulltorefresh.RenrenPullToRefreshListView;
import com.meltavex.mobile.android.ui.view.pulltorefresh.RenrenPullToRefreshListView.OnPullDownListener;
import com.meltavex.mobile.android.utils.AppInfo;

import java.util.ArrayList;

public class FeedSearchFragment extends ProgressFragment implements SearchView.OnCloseListener,
        SearchView.OnQueryTextListener, View.OnClickListener, FeedResHandler, KBSpcetorRelativeLayout$OnSizeChangedCallback,
        OnPullDownListener {

    private KBSpcetorRelativeLayout rootLayout;

    private View maskView;// 可控制键盘显示与隐藏的MASK层
    /**
     * Pull-to-refresh wrapper: the response Runnables switch its load-more on and off, and its
     * listener callbacks reach onLoadMore.
     */
    RenrenPullToRefreshListView pullListView;
    private ListView listView;

    SearchView      mSearchView;
    GridView        topicGridView;
    FeedSearchTopicAdapter topicAdapter;
    FeedSearchedAdapter searchedAdapter;

    private ActionBar mActionBar;

    /**
     * Set once any reply with id 106 arrives, success or error; until then onQueryTextSubmit
     * refuses to search.
     */
    private boolean topicsLoaded = false;
    TextView emptyText;
    TextView tipText;
    private LinearLayout headerView;
    private FeedRequestBusiness requestBusiness;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootLayout is built in onCreateView, so this must run after it; the request started next
        // answers through onResult.
        super.setContentView(rootLayout);
        super.a(false, true);
        requestBusiness.loadFeedList();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

        // A new search view is made each time the options menu is created, and the topic click
        // listener submits through this instance.
        mSearchView = new SearchView(getActivity());
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnCloseListener(this);

        MenuItem item = menu.add(R.string.feed_search_search);
        item.setIcon(android.R.drawable.ic_menu_search);
        MenuItemCompat.setActionView(item, mSearchView);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Adjust-resize makes the window shrink while the keyboard is open, and the keyboard
        // starts hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Created with this fragment as its result handler, so replies reach onResult.
        requestBusiness = new FeedRequestBusiness(this);

        this.setHasOptionsMenu(true);
        mActionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayUseLogoEnabled(true);
            mActionBar.setIcon(R.drawable.mimi_top_bg);

        }
        rootLayout = (KBSpcetorRelativeLayout) inflater.inflate(R.layout.feed_search_layout, null);
        rootLayout.setOnSizeChangedCallback(this);
        maskView = rootLayout.findViewById(R.id.feed_search_mask);
        // Removes the mask's background; it still takes touches, which hide the keyboard while it
        // is visible.
        maskView.setBackgroundResource(0);
        maskView.setOnTouchListener(new FeedSearchFragment$1(this));
        topicGridView = (GridView) rootLayout.findViewById(R.id.feed_search_topic_grid_view);
        pullListView = (RenrenPullToRefreshListView) rootLayout
                                                                       .findViewById(R.id.feed_search_request_list_view);

        pullListView.setLoadingViewEnabled(false);
        pullListView.setOnPullDownListener(this);
        listView = pullListView.getRefreshableView();
        listView.setClipToPadding(false);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setHeaderDividersEnabled(false);
        listView.setDividerHeight(0);

        // 加入空的view
        headerView = (LinearLayout) inflater.inflate(R.layout.feed_search_empty_view, null);
        emptyText = (TextView) headerView.findViewById(R.id.feed_search_empty_top_title);
        tipText = (TextView) headerView.findViewById(R.id.feed_search_empty_top_tips);
        // The header holding the notice and tip texts is added before setAdapter, which ListView
        // requires on older platform versions.
        listView.addHeaderView(headerView);
        searchedAdapter = new FeedSearchedAdapter(getActivity());
        listView.setAdapter(searchedAdapter);
        topicAdapter = new FeedSearchTopicAdapter(getActivity());
        topicGridView.setAdapter(topicAdapter);
        topicGridView.setOnItemClickListener(new FeedSearchFragment$TopicItemClickListener(this));
        // ProgressFragment's own view wraps the content; rootLayout is attached later in
        // onActivityCreated.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundResource(R.drawable.bg_gray_striped);
        return view;
    }

    /*
     * 处理OptionMenu被点击事件
     * 
     * @see android.support.v4.app.Fragment#onOptionsItemSelected(android.view
     * .MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The home (up) button closes the whole activity.
            case android.R.id.home:
                getActivity().finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        //控制话题板块
        if (TextUtils.isEmpty(newText)) {
            // Clearing the query fades the topic grid back in, but only if it is not already
            // visible.
            setTopicGridVisible(true, true);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Blocked until the topic reply arrives; returning true tells the search view the submit
        // was handled.
        if (!topicsLoaded) {
            Toast.makeText(getActivity(), "获取热门主题中请稍后再试", Toast.LENGTH_SHORT).show();
            return true;
        }
        if (!TextUtils.isEmpty(query)) {
            if (FeedUtils.isNetworkUnavailable(getActivity())) {
                Toast.makeText(getActivity(), R.string.feed_search_no_network, Toast.LENGTH_SHORT).show();
                return true;
            }
            // query starts as an empty string, so the first non-empty submit always counts as new.
            if (!this.query.equals(query)) {
                this.query = query; // 更新请求的query
                offset = 0;
                newQuery = true; // 更新请求最新query的标记

                super.a(false, true);
                topicGridView.setVisibility(View.GONE);
                requestData(true);
                if (keyboardVisible) {
                    hideKeyboard();
                }
            } else {
                // 与上次搜索的值相同时，仅在话题列表可见时重新搜索
                if (topicGridView.getVisibility() == View.VISIBLE) {
                    requestData(true);
                }
            }

        }
        return true;
    }

    /**
     * Start index of the page last requested; requestData sets it, and the result Runnable
     * compares it with the reply's total.
     */
    int offset = 0;
    boolean newQuery = false; // 标记是否是最新的query
    /**
     * Last submitted query; it is also shown, shortened, in the empty-result notice.
     */
    String query = "";

    @Override
    public final void onLoadMore() {
        // Asks for the next page of the current query.
        requestData(false);
    }

    @Override
    public final void onLoadStart() {
    }

    @Override
    public final void onResult(final int requestId, final JsonObject obj) {
        // Replies for a fragment that is gone are dropped before any view is touched.
        if (!Methods.isFragmentAlive(this)) {
            return;
        }
        // Id 106 is handled as the topic reply, and 107 and 108 as search pages, where 108 means
        // append.
        if (requestId == 106) {
            topicsLoaded = true;
            // handleResponseError returning false is treated as a failed request.
            if (!ServiceError.handleResponseError(obj, true)) {
                // 请求错误
                AppInfo.getHandler().post(new FeedSearchFragment$2(this));

            } else {
                // 请求成功
                final ArrayList topics = FeedDataParser.parseTopics(obj);
                // Topics are parsed on the calling thread; only the view update is posted to the
                // handler.
                AppInfo.getHandler().post(new FeedSearchFragment$3(this, topics));
            }
        } else if (requestId == 107 || requestId == 108) {
            final boolean isAppend = requestId == 108;
            final boolean hasError = !ServiceError.handleResponseError(obj, true);
            if (hasError) {
                // 请求错误
                AppInfo.getHandler().post(new FeedSearchFragment$4(this));

            } else {
                // 请求成功
                AppInfo.getHandler().post(new FeedSearchFragment$5(this, obj, isAppend));

            }
        }

    }

    /**
     * Pages are 50 items: a new request starts at offset 0 and each load-more adds 50, so the
     * third page asks for offset 100.
     */
    private void requestData(final boolean newRequest) {
        if (newRequest) {
            offset = 0;
        } else {
            offset += 50;
        }
        // Uses the query field, so a load-more fetches the next page of the last submitted query.
        requestBusiness.loadSearchFeeds(query, offset);
    }

    @Override
    public final void onKeyboardShown() {
        keyboardVisible = true;
    }

    @Override
    public final void onKeyboardHidden() {
        keyboardVisible = false;
    }

    /**
     * Kept current by onKeyboardShown and onKeyboardHidden, and read by the mask touch listener
     * and by onQueryTextSubmit.
     */
    boolean keyboardVisible = false;

    final void hideKeyboard() {
        // The focused view supplies the window token; with no focused view nothing is hidden.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    final void setTopicGridVisible(boolean visible, boolean anim) {
        if (visible) {
            // Acts only when visibility actually changes, so repeated calls don't restart the
            // fade.
            if (topicGridView.getVisibility() != View.VISIBLE) {
                if (anim) {
                    topicGridView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                            android.R.anim.fade_in));
                } else {
                    // Without animation any running fade is cleared so the change shows at once.
                    topicGridView.clearAnimation();
                }
                topicGridView.setVisibility(View.VISIBLE);
            }
        } else {
            if (topicGridView.getVisibility() != View.GONE) {
                if (anim) {
                    topicGridView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                            android.R.anim.fade_out));
                } else {
                    topicGridView.clearAnimation();
                }
                topicGridView.setVisibility(View.GONE);
            }
        }
    }

    // 显示或隐藏最上面的提示语
    static void showEmptyNotice(FeedSearchFragment fragment, boolean show) {
        if (show) {
            // Queries over 20 characters are cut to the first 20 plus an ellipsis, so a
            // 25-character query shows 20 characters and '...'.
            String queryShow = fragment.query.length() > 20 ? fragment.query.subSequence(0, 20)
                    + "..." : fragment.query;
            // The message joins fixed text, the feed_notice_name string resource and the shortened
            // query.
            fragment.emptyText.setText("抱歉,"
                                           + fragment.getResources()
                                                   .getString(R.string.feed_notice_name)
                                           + "没有能为您找到'" + queryShow + "' 相关结果");
            fragment.emptyText.setVisibility(View.VISIBLE);
        } else {
            fragment.emptyText.setVisibility(View.GONE);
        }
    }

    // 参数不起作用，总是以动画隐藏话题板块
    static void hideTopicGrid(FeedSearchFragment fragment, boolean visible, boolean anim) {
        fragment.setTopicGridVisible(false, true);
    }

    /**
     * Shows or hides the tip line under the notice; the result Runnable shows it only when
     * recommended feeds stand in for empty results.
     */
    static void showTipText(FeedSearchFragment fragment, boolean show) {
        if (show) {
            fragment.tipText.setVisibility(View.VISIBLE);
        } else {
            fragment.tipText.setVisibility(View.GONE);
        }
    }

}
