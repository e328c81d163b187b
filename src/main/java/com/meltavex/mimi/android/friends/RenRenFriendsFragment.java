/*
 * Shows the user's RenRen friends in a pull-to-refresh list, with a search box in the action bar.
 * On start it reads friends cached by RRFriendDao. If none are cached, it fetches the invite list
 * from ServiceProvider, shows it and saves it back to the DAO on a worker thread. Search results
 * and load outcomes go through the handler as messages, whose cases switch between the list and
 * the empty text view. The friends field is the shared working list: it is reloaded from the DAO
 * on each query change and cleared in onStop, while the adapter keeps its own copy.
 */
package com.meltavex.mimi.android.friends;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.devspark.progressfragment.ProgressFragment;
import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.data.dao.RRFriendDao;
import com.meltavex.mimi.android.json.JsonArray;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.utils.HanziToPinyin;
import com.meltavex.mimi.android.utils.HanziToPinyin.Token;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mobile.android.ui.view.pulltorefresh.RenrenPullToRefreshListView;
import com.meltavex.mobile.android.utils.AppInfo;
import com.meltavex.mobile.android.utils.AppMethods;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class RenRenFriendsFragment extends ProgressFragment implements
		SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	LinearLayout mTitleLayout;
	TextView emptyView;
	Button footerButton;
	Activity mActivity;
	String query;
	private ActionBar mActionBar;
	private View mView;
	RenRenFriendsAdapter adapter;
	private SearchView mSearchView;
	RenrenPullToRefreshListView listView;
	private SharedPreferences preferences;
	/**
	 * Stays 0 in this class, so the handler's "first page" checks always hold and depend only on
	 * whether friends is empty.
	 */
	private int offset = 0;
	SharedPreferences.Editor editor;
	ArrayList<RenRenFridendsItem> friends = new ArrayList<RenRenFridendsItem>();
	/**
	 * Dispatches on msg.what, with its data in the message Bundle. Cases that return skip the
	 * final refreshComplete call, and only a break reaches it.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			// Search result: value holds the typed keyword and list holds the DAO matches. No
			// matches hides the list, header and footer and shows the not-found text with the
			// keyword; otherwise a fresh adapter is filled with the matches.
			case 4660:
			{
				if(!TextUtils.isEmpty(bundle.get("value").toString()))
				{
					String keyWords=bundle.get("value").toString();
					ArrayList<RenRenFridendsItem> rrlist=(ArrayList<RenRenFridendsItem>) bundle.get("list");
					if(TextUtils.isEmpty(keyWords))
					{
						adapter=new RenRenFriendsAdapter(mActivity);
						adapter.setItems(RRFriendDao
								.queryFriends(mActivity, null));
						listView.setAdapter(adapter);
						listView.invalidate();
					}
					else if (rrlist.size() <= 0) {
						mTitleLayout.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						footerButton.setVisibility(View.GONE);
						listView.hideFooter();
						emptyView.setVisibility(View.VISIBLE);
						emptyView.setText("没有搜索到“" + keyWords + "”");
					} else {
						emptyView.setVisibility(View.GONE);
						mTitleLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						footerButton.setVisibility(View.GONE);
						listView.hideFooter();
						adapter=new RenRenFriendsAdapter(mActivity);
						adapter.setItems(rrlist);
						listView.setAdapter(adapter);
						listView.invalidate();//刷新数据	
					}
				}
				return;
			}
			// Shows the no-friends empty state, then breaks so refreshComplete also runs.
			case 4661:
			{
				a(true);
				mTitleLayout.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				footerButton.setVisibility(View.GONE);
				listView.hideFooter();
				emptyView.setVisibility(View.VISIBLE);
				emptyView.setText("没有人人好友");
				break;
			}
			// Page result: an isMore of 0 replaces the adapter contents with friends and any other
			// value appends them and ends the refresh. A success while friends is still empty also
			// stores ishave in the rrfriends preferences.
			case 4662:
			{
				final int isMore = bundle.getInt("isMore");
				final JsonObject ret = (JsonObject) bundle.getSerializable("ret");
				if (ret.getNum("code") == 0) {
					if(friends.size()<=0){
						editor.putBoolean("ishave",true).commit();
					}
					
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isMore == 0) {
								adapter.setItems(friends);
								a(true);
							} else {
								adapter.addItems(friends);
								listView.refreshComplete();
							}
							
							if(friends.size()>0){
							}
						}
					});
					return;
				} else if (ret.getNum("code") == -99) {
					// This and each following known error code ends the progress state and the
					// refresh and shows its own toast. An unlisted code falls through to the
					// empty-state check below.
					a(true);
					listView.refreshComplete();
					AppMethods.showToast("网络错误");
					return;
				}else if(ret.getNum("code")==2){
					a(true);
					listView.refreshComplete();
					AppMethods.showToast("数据拉取错误");
					return;
				}
				else if(ret.getNum("code")==-98)
				{	
					a(true);
					listView.refreshComplete();
					AppMethods.showToast("当前网络不可用");
					return;
				}				
				else if(ret.getNum("code")==4)
				{
					a(true);
					listView.refreshComplete();
					AppMethods.showToast("没有更多数据好友可以拉出");
					return;
				}
				
				// Only an unlisted code gets here, and the no-friends state is requested only when
				// nothing is loaded yet.
				if (offset == 0 && friends.size() <= 0) {
					handler.sendEmptyMessage(4661);
				}
				return;
			}
			// Load failure: with nothing loaded, the empty text is shown and the method returns;
			// otherwise it breaks to refreshComplete.
			case 4663:
			{
				a(true);
				if(friends.size()<=0&&offset==0){
					mTitleLayout.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					footerButton.setVisibility(View.GONE);
					listView.hideFooter();
					emptyView.setVisibility(View.VISIBLE);
					emptyView.setText("没有人人好友");
					return;
				}
				break;
			}
			default:
				return;
			}
			listView.refreshComplete();
		}
		
	};
	/**
	 * Turns Chinese characters into pinyin with HanziToPinyin, but only when Collator supports
	 * Locale.CHINA. Otherwise, or when no tokens come back, the input is returned unchanged.
	 * Tokens of type 2 contribute their pinyin target and all others their source text, so letters
	 * mixed with Hanzi are kept as typed.
	 */
	public static String toPinyin(String str) {
		if (Arrays.asList(Collator.getAvailableLocales()).contains(Locale.CHINA)) {
			HanziToPinyin hanziToPinyin = HanziToPinyin.getInstance();

			ArrayList<Token> tokens = hanziToPinyin.getTokens(str);

			if (tokens != null && tokens.size() != 0) {

				StringBuffer sb = new StringBuffer();

				for (Token token : tokens) {

					int type = token.type;

					// 拼音类型的token追加其拼音
					if (type == 2) {

						sb.append(token.target);

					} else {

						// 不在中文编码范围直接添加原始字符
						sb.append(token.source);

					}

				}
				str = sb.toString();
			}

		}
		return str;
	}
	/**
	 * Returning false lets the SearchView run its default close behaviour.
	 */
	@Override
	public boolean onClose() {
		return false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { // 设置option
																		// menu
																		// 菜单
		mSearchView = new SearchView(getActivity());
		// 默认是折叠的，需要设置成不折叠
		mSearchView.setIconifiedByDefault(false);
		// 设置搜索回调监听器
		mSearchView.setOnQueryTextListener(this);

		mSearchView.setOnCloseListener(this);

		// The SearchView is only built here; it becomes the search item's action view later, in
		// onOptionsItemSelected.
		inflater.inflate(R.menu.im_friends_fragment_menu, menu);
		final MenuItem searchItem = menu.findItem(R.id.menu_item_search);
		MenuItemCompat.setOnActionExpandListener(searchItem,
				new MenuItemCompat.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						return true;
					}

					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {

						// On collapse after a non-empty search, the full cached list is reloaded
						// into a fresh adapter and the list is made visible again. With no query
						// or no cached friends, the screen is left as it is.
						if (!TextUtils.isEmpty(query)) {							
							ArrayList<RenRenFridendsItem> rr = RRFriendDao
									.queryFriends(mActivity, null);

							if (rr.size() > 0 && !TextUtils.isEmpty(query)) { // 代表是人人好友
								emptyView.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
								adapter=new RenRenFriendsAdapter(mActivity);
								adapter.setItems(RRFriendDao
										.queryFriends(mActivity, null));
								listView.setAdapter(adapter);
								listView.invalidate();
							}
						}
						return true;
					}
				});
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The content layout is inflated here but only installed in onActivityCreated through
		// setContentView. The view returned is the superclass's progress container.
		mView = inflater
				.inflate(R.layout.im_friends_content_fragment, null);
		mActivity = getActivity();

		setHasOptionsMenu(true);
		mActionBar = ((ActionBarActivity) getActivity())
				.getSupportActionBar();

		if (mActionBar != null) {
			mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
			mActionBar.setIcon(R.drawable.jl_titlebar_icon);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setDisplayShowHomeEnabled(true);
			mActionBar.setDisplayUseLogoEnabled(true);
			mActionBar.setTitle("人人好友");
		}
		// Private rrfriends preferences; the editor is kept for the ishave flag that the handler
		// writes.
		preferences =getActivity().getSharedPreferences("rrfriends", Context.MODE_PRIVATE);
		editor = preferences.edit();
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(mView);
		setEmptyText("加载失败");
		a(false, true);

		listView = (RenrenPullToRefreshListView) mView
				.findViewById(R.id.news_list_view);
		listView.setRefreshable(false);
		listView.hideFooter();

		adapter=new RenRenFriendsAdapter(mActivity);
		listView.setAdapter(adapter);

		emptyView = (TextView) mView.findViewById( R.id.empty_view);

		mTitleLayout = (LinearLayout) mView.findViewById(R.id.title_layout);
		mView.findViewById(R.id.rr_friends_header_title);
		mView.findViewById(R.id.rr_friends_header_icon);
		mView.findViewById(R.id.rr_friends_header_hint);
		footerButton = (Button) mView.findViewById(R.id.invite_renren_friends);
		
		// Cached friends from the DAO take priority; the network fetch below runs only when the
		// cache is null or empty.
		friends=RRFriendDao
				.queryFriends(mActivity, null);
		if(friends!=null&&friends.size()>0)
		{ 
			adapter.setItems(friends);
			handler.postDelayed(new Runnable() { 
				@Override
				public void run() { 
					a(true); } },400);
			if(friends .size()>0)
			{ 
			}
		}
		else { 
			ServiceProvider.getInviteFriendList(new INetResponse() {
				@Override
				public final void onResponse(INetRequest request, JsonValue response) {
					// On success, each list entry is converted with RenRenFactory.fromJson. A
					// missing or empty list yields an empty result, which ends in the no-friends
					// text.
					if (ServiceError.handleResponse((JsonObject) response)) {
						final JsonObject jsonObject = (JsonObject) response;
						if (jsonObject instanceof JsonObject) {
							final JsonArray jsonArray = jsonObject
									.getJsonArray("list");
							ArrayList<RenRenFridendsItem> itemList = new ArrayList<RenRenFridendsItem>();
							if (jsonArray != null && jsonArray.size() > 0) {
								JsonObject[] jsonArr = new JsonObject[jsonArray.size()];
								jsonArray.copyInto(jsonArr);

								for (JsonObject json : jsonArr) {

									RenRenFridendsItem friend = RenRenFactory.fromJson(json);
									itemList.add(friend);

								}

							}
							final ArrayList<RenRenFridendsItem> list = itemList;
							Activity activity = getActivity();
							// The fragment may already be detached when the response arrives; in
							// that case the result is dropped.
							if (activity == null) {
								return;
							}
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									friends.addAll(list);									
									if (friends.size() == 0) {
										a(true);
										mTitleLayout.setVisibility(View.GONE);
										listView.setVisibility(View.GONE);
										footerButton.setVisibility(View.GONE);
										listView.hideFooter();
										emptyView.setVisibility(View.VISIBLE);
										emptyView.setText("没有人人好友");
										listView.refreshComplete();
									} else {
										adapter.setItems(friends);
										a(true);
										// Only the newly fetched entries are saved, off the main
										// thread, so the next start can read them from the DAO.
										new Thread(new Runnable() {
											@Override
											public void run() {
												RRFriendDao
														.saveFriends(list, AppInfo.getAppContext());											
											}
										}).start();
									}
								}
							});
						}
					} else {
						// A failed response is routed to the handler's load-failure case.
						Message msg = new Message();
						msg.what = 4663;
						handler.sendMessage(msg);
					}
				}
			}, 1000, 0); 
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		default:

			// Any item other than home installs the SearchView as its action view the first time,
			// which is detected by the view having no parent yet.
			if (android.R.id.home == item.getItemId()) {
				mActivity.finish();
			}

			else if (mSearchView.getParent() == null) {				
				MenuItemCompat.setActionView(item, mSearchView);
			}

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		query = newText;
		// friends is reloaded from the DAO on every keystroke, so the size checks here and in
		// onQueryTextSubmit see the latest cache.
		friends = RRFriendDao
				.queryFriends(mActivity, null);
		// An empty query shows the empty text when there are no cached friends, and otherwise
		// restores the full list in a fresh adapter. A non-empty query with friends posts the DAO
		// matches to the search case.
		if(TextUtils.isEmpty(query.toString())&&friends.size()<=0){
			mTitleLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			footerButton.setVisibility(View.GONE);
			listView.hideFooter();
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setText("没有人人好友");
			listView.refreshComplete();
			return true;
		}else if(TextUtils.isEmpty(query.toString())){
			mTitleLayout.setVisibility(View.GONE);
			footerButton.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			adapter=new RenRenFriendsAdapter(mActivity);
			adapter.setItems(RRFriendDao
					.queryFriends(mActivity, null));
		
			listView.setAdapter(adapter);
			listView.invalidate();//刷新数据			
		}else if(friends.size()>0){
			Message msg = new Message();
			msg.what = 4660;
			Bundle b = new Bundle();
			b.putString("value", query.toString());
			b.putSerializable("list",RRFriendDao
					.queryFriends(mActivity,query));
			msg.setData(b);
			handler.sendMessage(msg);
		}
		return true;
	}
	@Override
	public boolean onQueryTextSubmit(String query) {
		// The DAO filter uses the query field from the last text change, while the keyword shown
		// in a not-found message comes from the submitted text.
		if (friends.size()>0) {
			Message msg = new Message();
			msg.what = 4660;
			Bundle b = new Bundle();
			b.putString("value", query.toString());
			b.putSerializable("list",RRFriendDao.queryFriends(mActivity, this.query));
			msg.setData(b);
			handler.sendMessage(msg);
		}
		return true;
	}

	// 当 activity stop 的时候清除list
	@Override
	public void onStop() {
		super.onStop();
		// The adapter holds its own copy of the items, so clearing here does not empty the visible
		// list.
		if (friends != null)
			friends.clear();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
