package com.meltavex.mimi.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.base.BaseFragmentActivity;
import com.meltavex.mimi.android.fragment.MainFragment;
import com.meltavex.mimi.android.fragment.chat.ChatActivity;
import com.meltavex.mimi.android.fragment.chat.SessionModel;
import com.meltavex.mimi.android.fragment.feed.SectionTabs;
import com.meltavex.mimi.android.fragment.feed.SectionTabs$DropListItemSelectListener;
import com.meltavex.mimi.android.fragment.paperplane.PaperPlaneSuccessDialog;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.network.talk.db.module.bibi.ChatGame;

/**
 * The main screen: four tabs in a pager under the section tabs. Tab 0 is the feed, whose first
 * tab switches between all, friends and circles; tab 1 is chat.
 */
public class HomeActivity extends BaseFragmentActivity implements SectionTabs$DropListItemSelectListener {

	public static final String EXTRA_TAB = "tab";

	/** The tab pages, by class name, in tab order. */
	private static final String[] TAB_FRAGMENTS = {
			"com.meltavex.mimi.android.fragment.MainFragment",
			"com.meltavex.mimi.android.fragment.chat.SessionListFragment",
			"com.meltavex.mimi.android.fragment.HotFeedFragment",
			"com.meltavex.mimi.android.fragment.SettingFragment" };

	private SectionTabs sectionTabs;
	private ViewPager pager;

	public static void start(Context context) {
		startWithTab(context, 0, null);
	}

	public static void startWithTab(Context context, int tab, Bundle extras) {
		Intent intent = createIntentWithTab(context, tab, extras);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * extras go on to the tab, e.g. a notification's "from" or the chat it opens.
	 */
	public static Intent createIntentWithTab(Context context, int tab, Bundle extras) {
		Intent intent = new Intent(context, HomeActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.putExtra(EXTRA_TAB, tab);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		sectionTabs = (SectionTabs) findViewById(R.id.section_tabs);
		pager = (ViewPager) findViewById(R.id.home_pager);
		pager.setOffscreenPageLimit(TAB_FRAGMENTS.length - 1);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return TAB_FRAGMENTS.length;
			}

			@Override
			public Fragment getItem(int position) {
				return Fragment.instantiate(HomeActivity.this, TAB_FRAGMENTS[position]);
			}
		});
		sectionTabs.setHomeActivity(this);
		sectionTabs.setItemSelectListener(this);
		sectionTabs.bindPager(pager);
		if (savedInstanceState == null) {
			showTab(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showTab(intent);
		// Home is reused when main restarts (as after the update-required prompt): check as at a launch.
		UserInfo.getInstance().checkForUpdate(this, false);
	}

	/**
	 * A thrown paper plane (PaperPlaneEditFragment, 17884) shows who caught it: the count, and the
	 * shares of women and men among them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 17884 && resultCode == RESULT_OK && data != null) {
			int count = data.getIntExtra("count", 0);
			PaperPlaneSuccessDialog dialog = new PaperPlaneSuccessDialog(this);
			dialog.showResult(count, percent(data.getIntExtra("female_percent", 0), count),
					percent(data.getIntExtra("male_percent", 0), count));
			dialog.show();
		}
	}

	private static int percent(int part, int count) {
		return count == 0 ? 0 : part * 100 / count;
	}

	private void showTab(Intent intent) {
		pager.setCurrentItem(intent.getIntExtra(EXTRA_TAB, 0));
		// A chat notification passes on to its chat; a game notification with its game.
		SessionModel model = intent.getParcelableExtra(ChatActivity.KEY_SESSION_MODEL);
		ChatGame game = intent.getParcelableExtra(ChatActivity.KEY_CHAT_GAME_MODEL);
		if (model != null && game != null) {
			ChatActivity.startWithGame(this, model, game);
		} else if (model != null) {
			ChatActivity.start(this, model);
		}
	}

	/**
	 * The first tab's drop-down picks the feed section (0 all, 1 friends, 2 circles) that MainFragment shows.
	 */
	@Override
	public boolean onItemSelect(int index, boolean isChecked) {
		return ((MainFragment) getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.home_pager + ":0")).switchFragment(index, isChecked);
	}

	/**
	 * Shows the chat tab's badge while a session has unread messages.
	 */
	public void updateSectionTabs(boolean hasUnreadChat) {
		sectionTabs.setSecondBadgeVisible(hasUnreadChat);
	}

	/**
	 * Clears the mark of a feed section (0 all, 1 friends, 2 circles) once it has been seen.
	 */
	public void clearTabBadge(int section) {
		sectionTabs.setTabChecked(section, false);
	}

	/**
	 * The options menu follows the tab shown.
	 */
	public void handleTabSelected(int position) {
		supportInvalidateOptionsMenu();
	}
}
