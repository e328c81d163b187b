package com.meltavex.mimi.android.friends;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.devspark.progressfragment.ProgressFragment;
import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mobile.android.utils.AppMethods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 假面: picks address book contacts, and numbers typed in by hand, for an anonymous SMS invite
 * (or, with the arg "share", the share of the arg "feedItem"); the next step is InviteSMSFragment.
 * Manually added numbers come first, with ids -1, -2, ...
 */
public class AnonymFragment extends ProgressFragment {

	/** The open picker's activity, which InviteSMSFragment closes on sending. */
	public static Activity activity;
	private static final int MENU_NEXT = 1;

	Activity mActivity;
	ArrayList allFriends = new ArrayList();
	ArrayList searchResults = new ArrayList();
	ArrayList selectedIds = new ArrayList();
	ArrayList pendingSelections = new ArrayList();
	ArrayList selectedPositions = new ArrayList();
	AnonymAdapter adapter;
	/** Sharing a feed rather than inviting, and the feed shared. */
	boolean selectListener;
	FeedItem displayMode;
	boolean hasContacts;
	boolean canSelectAll = true;
	int addedNumberCount;
	int addedNumberIndex = 1;
	View topLayout, tabLayout, letterBar, letterOverlay, popupAnchor;
	View selectAllTab, addNumberTab, selectAllIndicator, addNumberIndicator;
	TextView emptyView, selectAllText, letterText;
	ListView friendListView;
	String sectionLetters = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	SectionIndexer sectionIndexer;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		activity = mActivity;
		if (getArguments() != null) {
			selectListener = getArguments().getBoolean("share");
			displayMode = getArguments().getParcelable("feedItem");
		}
		AnonymAdapter.checkedStates.clear();
		rootView = inflater.inflate(R.layout.fragment_anonym, null);
		topLayout = rootView.findViewById(R.id.anonym_top);
		popupAnchor = topLayout;
		tabLayout = rootView.findViewById(R.id.anonym_tabs);
		selectAllTab = rootView.findViewById(R.id.anonym_select_all);
		addNumberTab = rootView.findViewById(R.id.anonym_add_number);
		selectAllIndicator = rootView.findViewById(R.id.anonym_select_all_indicator);
		addNumberIndicator = rootView.findViewById(R.id.anonym_add_number_indicator);
		selectAllText = (TextView) rootView.findViewById(R.id.anonym_select_all_text);
		friendListView = (ListView) rootView.findViewById(R.id.anonym_list);
		emptyView = (TextView) rootView.findViewById(R.id.anonym_empty);
		letterBar = rootView.findViewById(R.id.anonym_letter_bar);
		letterOverlay = rootView.findViewById(R.id.anonym_letter_overlay);
		letterText = (TextView) rootView.findViewById(R.id.anonym_letter_text);
		((TextView) letterBar).setText(sectionLetters.replaceAll("(.)(?!$)", "$1\n"));
		selectAllTab.setOnClickListener(new AnonymFragment$4(this));
		addNumberTab.setOnClickListener(new AnonymFragment$5(this));
		friendListView.setOnItemClickListener(new AnonymFragment$8(this));
		letterBar.setOnTouchListener(new AnonymFragment$9(this));
		setHasOptionsMenu(true);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(rootView);
		new AnonymFragment$3(this).execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem search = menu.add("搜索");
		final SearchView searchView = new SearchView(mActivity);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return onQueryTextChange(query);
			}

			@Override
			public boolean onQueryTextChange(String text) {
				search(text.trim());
				return true;
			}
		});
		MenuItemCompat.setActionView(search, searchView);
		MenuItemCompat.setShowAsAction(search, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		MenuItemCompat.setOnActionExpandListener(search, new AnonymFragment$2(this));
		MenuItemCompat.setShowAsAction(menu.add(0, MENU_NEXT, 0, "下一步"), MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			mActivity.finish();
			return true;
		}
		if (item.getItemId() == MENU_NEXT) {
			next();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** The selected people's numbers (the one each row shows) go on to the message. */
	final void next() {
		ArrayList<String> numbers = new ArrayList<String>();
		for (FriendItem item : (ArrayList<FriendItem>) allFriends) {
			if (selectedIds.contains(Integer.valueOf(item.getID())) && item.getPhoneNumbers().size() > 0) {
				String number = (String) item.getPhoneNumbers().get(item.getPhoneNumbers().size() - 1);
				String digits = InviteSMSFragment.extractPhoneNumber(number);
				numbers.add(digits != null ? digits : number);
			}
		}
		if (numbers.isEmpty()) {
			AppMethods.showToastText("请选择联系人");
			return;
		}
		Bundle args = new Bundle();
		args.putStringArrayList("checklist", numbers);
		args.putBoolean("isShare", selectListener);
		args.putParcelable("feedItem", displayMode);
		TerminalActivity.startFragment(mActivity, InviteSMSFragment.class, args);
	}

	/** Names or numbers holding the text; an empty text shows the whole list again. */
	private void search(String text) {
		searchResults.clear();
		if (text.length() == 0) {
			adapter = new AnonymAdapter(mActivity, allFriends, false, selectListener, displayMode);
		} else {
			for (FriendItem item : (ArrayList<FriendItem>) allFriends) {
				if (item.getName().contains(text) || item.getPhoneNumbers().toString().contains(text)) {
					searchResults.add(item);
				}
			}
			adapter = new AnonymAdapter(mActivity, searchResults, false, selectListener, displayMode);
		}
		friendListView.setAdapter(adapter);
		emptyView.setVisibility(text.length() > 0 && searchResults.isEmpty() ? View.VISIBLE : View.GONE);
		emptyView.setText("没有找到联系人");
	}

	/** One item per contact, by the initial of its pinyin ('#' first for the others). */
	ArrayList loadContacts() {
		Map<String, FriendItem> byName = new LinkedHashMap<String, FriendItem>();
		Cursor c = mActivity.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				FriendItem item = byName.get(c.getString(0));
				if (item == null) {
					item = new FriendItem();
					item.setID(String.valueOf(byName.size() + 1));
					item.setName(c.getString(0));
					String pinyin = RenRenFriendsFragment.toPinyin(item.getName()).toUpperCase();
					item.setSortKey(pinyin.length() > 0 && Character.isLetter(pinyin.charAt(0)) ? pinyin : "#" + pinyin);
					byName.put(item.getName(), item);
				}
				item.setPhoneNumber(c.getString(1));
			}
			c.close();
		}
		ArrayList<FriendItem> friends = new ArrayList<FriendItem>(byName.values());
		Collections.sort(friends, new Comparator<FriendItem>() {
			@Override
			public int compare(FriendItem a, FriendItem b) {
				return a.getSortKey().compareTo(b.getSortKey());
			}
		});
		return friends;
	}

	void setLoaded(boolean loaded) {
		e(loaded);
	}

	/** The letter bar finds the first contact of a letter (or the next letter's) in the loaded list. */
	static void onContactsLoaded(AnonymFragment fragment) {
		MatrixCursor keys = new MatrixCursor(new String[] { "sort_key" });
		for (FriendItem item : (ArrayList<FriendItem>) fragment.allFriends) {
			keys.addRow(new Object[] { item.getSortKey() });
		}
		fragment.sectionIndexer = new AlphabetIndexer(keys, 0, fragment.sectionLetters);
		fragment.letterBar.setVisibility(View.VISIBLE);
	}

	/** The number input under the anchor: $7 adds the number, $6 closes it. */
	static void showAddNumberWindow(AnonymFragment fragment, View anchor) {
		View content = LayoutInflater.from(fragment.mActivity).inflate(R.layout.popup_anonym_add_number, null);
		PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		EditText input = (EditText) content.findViewById(R.id.anonym_phone_input);
		content.findViewById(R.id.anonym_add_cancel).setOnClickListener(new AnonymFragment$6(fragment, window));
		content.findViewById(R.id.anonym_add_ok).setOnClickListener(new AnonymFragment$7(fragment, input, window));
		window.showAsDropDown(anchor, 0, 0, Gravity.NO_GRAVITY);
	}
}
