package com.meltavex.mimi.android.friends;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meltavex.mimi.android.fragment.feed.data.FeedItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The address book as a list of FriendsAdapter rows: inviting the contacts, or sharing the feed
 * item of the args ("share", "feedItem") with them.
 */
public class InviteFriendsFragment extends Fragment {

	/** Set by the share sheet: invite the contacts instead of sharing the feed with them. */
	public static boolean isDirectInvite;
	/** When true the rows hide their real-name button. */
	public static boolean isShare;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		FeedItem feedItem = args.getParcelable("feedItem");
		boolean share = args.getBoolean("share") && !isDirectInvite && feedItem != null;
		ListView list = new ListView(getActivity());
		list.setAdapter(new FriendsAdapter(loadContacts(), getActivity(), false, share, feedItem));
		return list;
	}

	/** One item per contact name, with all its numbers. */
	private ArrayList<FriendItem> loadContacts() {
		Map<String, FriendItem> byName = new LinkedHashMap<String, FriendItem>();
		Cursor c = getActivity().getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
		if (c != null) {
			while (c.moveToNext()) {
				String name = c.getString(0);
				FriendItem item = byName.get(name);
				if (item == null) {
					item = new FriendItem();
					item.setName(name);
					item.setSortKey(name);
					byName.put(name, item);
				}
				item.addPhone(c.getString(1));
			}
			c.close();
		}
		return new ArrayList<FriendItem>(byName.values());
	}
}
