package com.meltavex.mimi.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.base.BaseFragmentActivity;

/**
 * The news center: tab 0 is the news, tab 1 the hot feeds (their notification, type 7008, opens it).
 */
public class MoreTabActivity extends BaseFragmentActivity implements ActionBar.TabListener {

	public static final String EXTRA_TAB = "tab";

	/** The tab pages, by class name, in tab order. */
	private static final String[] TAB_FRAGMENTS = {
			"com.meltavex.mimi.android.fragment.news.NewsFragment",
			"com.meltavex.mimi.android.fragment.HotFeedFragment" };
	private static final String[] TAB_TITLES = { "消息", "热门" };

	public static void start(Context context, boolean fromNotification) {
		startWithTab(context, 0, fromNotification);
	}

	/** fromNotification: started outside an activity, so in a new task. */
	public static void startWithTab(Context context, int tab, boolean fromNotification) {
		Intent intent = new Intent(context, MoreTabActivity.class);
		intent.putExtra(EXTRA_TAB, tab);
		if (fromNotification) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tabs);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		int tab = getIntent().getIntExtra(EXTRA_TAB, 0);
		for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
			actionBar.addTab(actionBar.newTab().setText(TAB_TITLES[i]).setTag(TAB_FRAGMENTS[i])
					.setTabListener(this), i == tab);
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		String name = (String) tab.getTag();
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
		if (fragment == null) {
			ft.add(R.id.realTabContent, Fragment.instantiate(this, name), name);
		} else {
			ft.attach(fragment);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag((String) tab.getTag());
		if (fragment != null) {
			ft.detach(fragment);
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
