/*
 * Builds the fixed set of four tool entries for a chat session, each with an id, a display name
 * written as an escaped string and a selector drawable. They are listed in the order they are
 * added: IMG, TRUTH, DARE, NONE.
 */
package com.meltavex.mimi.android.fragment.chat;

import com.meltavex.mimi.android.R;

import java.util.ArrayList;

public class SessionToolsManager {

	
	/**
	 * Returns a new raw list on each call; callers must cast elements to SessionToolItem.
	 */
	public static ArrayList createSessionTools() {
		
		ArrayList list = new ArrayList<SessionToolItem>();
		
		SessionToolItem album = new SessionToolItem();
		album.id = "IMG";
		album.name = "\u53d1\u7167\u7247";
		album.iconResId = R.drawable.selector_album_button;
			
		SessionToolItem truth = new SessionToolItem();
		truth.name = "\u771f\u5fc3\u8bdd";
		truth.id = "TRUTH";
		truth.iconResId = R.drawable.selector_truth_button;
		
		SessionToolItem dare = new SessionToolItem();
		dare.name = "\u5927\u5192\u9669";
		dare.id = "DARE";
		dare.iconResId = R.drawable.selector_dare_button;
		
		SessionToolItem none = new SessionToolItem();
		none.name = "\u656c\u8bf7\u671f\u5f85";
		none.id = "NONE";
		none.iconResId = R.drawable.selector_none_button;
		
		list.add(album);
		list.add(truth);
		list.add(dare);
		list.add(none);
		
		return list;
	}
	
	/**
	 * A package-private holder with public fields that the code above assigns directly.
	 */
	static class SessionToolItem{
		public String id;
		public String name;
		public int iconResId;

		public SessionToolItem() {
		}
	}
}
