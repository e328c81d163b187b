package com.meltavex.mimi.android.friends;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.fragment.publish.topic.InviteTopicFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The address book by initial, to pick the contact to chat with anonymously: a tap opens the
 * invitation topics for the contact's name and first number.
 */
public class PeopleListFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ArrayList<FriendItem> people = loadContacts();
		ListView list = new ListView(getActivity());
		list.setAdapter(new PeopleAdapter(getActivity(), people));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FriendItem item = people.get(position);
				Bundle args = new Bundle();
				args.putStringArray("name_phone", new String[] { item.getName(), (String) item.getPhoneNumbers().get(0) });
				TerminalActivity.startFragment(getActivity(), InviteTopicFragment.class, args);
			}
		});
		return list;
	}

	/** One item per contact with a number, its id the contact's, its sort key the initial of its pinyin ('#' if none). */
	private ArrayList<FriendItem> loadContacts() {
		Map<Long, FriendItem> byId = new LinkedHashMap<Long, FriendItem>();
		Cursor c = getActivity().getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				FriendItem item = byId.get(c.getLong(0));
				if (item == null) {
					item = new FriendItem();
					item.setID(String.valueOf(c.getLong(0)));
					item.setName(c.getString(1));
					String pinyin = RenRenFriendsFragment.toPinyin(item.getName()).toUpperCase();
					item.setSortKey(pinyin.length() > 0 && Character.isLetter(pinyin.charAt(0)) ? pinyin.substring(0, 1) : "#");
					byId.put(c.getLong(0), item);
				}
				item.setPhoneNumber(c.getString(2));
			}
			c.close();
		}
		ArrayList<FriendItem> people = new ArrayList<FriendItem>(byId.values());
		Collections.sort(people, new Comparator<FriendItem>() {
			@Override
			public int compare(FriendItem a, FriendItem b) {
				return a.getSortKey().compareTo(b.getSortKey());
			}
		});
		return people;
	}
}
