/*
 * Adapts a list of FriendItem contacts for a checkbox list, drawing each row with the contact's
 * name, a phone number and a tick read from the static checkedStates map keyed by contact ID.
 * Because that map is static, every AnonymAdapter instance shares the same tick states, and the
 * constructor chosen decides whether existing ticks are kept or reset to false. Each getView call
 * replaces the progressDialog field, which the two response callbacks dismiss when a reply
 * arrives, adding a success toast when the reply's code is 0.
 */
package com.meltavex.mimi.android.friends;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mobile.android.utils.AppMethods;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description :假面使用的子listview的适配器
 * 
 */
public class AnonymAdapter extends BaseAdapter {
	/**
	 * 好友勾选状态的hashmap，key为item的id，value为是否勾选
	 */
	public static Map checkedStates = new HashMap();
	private Context context;
	private LayoutInflater inflater;
	private List items;

	/**
	 * Replaced on every getView call, so the callbacks below dismiss whichever dialog the most
	 * recent row created.
	 */
	ProgressDialog progressDialog;

	/**
	 * 构造方法
	 */
	public AnonymAdapter(Context context, List list_friend, boolean isFriend,
			boolean isShare, FeedItem feedItem) {
		this.items = list_friend;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Writes back the value each stored entry already holds, so ticks from earlier adapters
		// survive; friends with no entry get none here.
		if (this.items.size() > 0) {
			for (int i = 0; i < list_friend.size(); i++) {
				if (checkedStates.get(((FriendItem) items.get(i)).getID()) != null) {
					if ((Boolean) checkedStates.get(((FriendItem) items.get(i)).getID()) == true) {
						checkedStates.put(((FriendItem) items.get(i)).getID(),
								true);
					} else {
						checkedStates.put(((FriendItem) items.get(i)).getID(),
								false);
					}

				}

			}

		}
	}

	/**
	 * 假面用的构造方法，所有好友初始为未勾选
	 */
	public AnonymAdapter(List list_friend, Context context, boolean isFriend,
			boolean isShare, FeedItem feedItem) {
		this.items = list_friend;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Resets every listed friend to false in the shared map, clearing ticks left by any
		// earlier adapter for those IDs; IDs not in this list keep their states.
		if (this.items.size() > 0) {
			for (int i = 0; i < list_friend.size(); i++) {
				checkedStates.put(((FriendItem) items.get(i)).getID(), false);
			}

		}
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the row position as the ID; the friend's own ID serves only as the checkedStates
		// key.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendHodler hodler;
		FriendItem item = (FriendItem) this.items.get(position);
		progressDialog = new ProgressDialog(context);
		// View-holder reuse: a new row is inflated and its child views cached in the tag once, and
		// recycled rows fetch them back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_small_item, null);

			hodler = new FriendHodler();
			hodler.nameView = (TextView) convertView
					.findViewById(R.id.textview_friend_item_name);
			hodler.messageView = (TextView) convertView
					.findViewById(R.id.textview_friend_item_description);
			hodler.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkbox_select);

			convertView.setTag(hodler);
		} else {
			hodler = (FriendHodler) convertView.getTag();
		}

		// Friends without a phone number get their name, an empty number and their stored checkbox state.
		if (item.getPhoneNumbers().size() > 0) {
			hodler.nameView.setText(item.getName());
			if (checkedStates.get(item.getID()) != null) {
				hodler.checkBox.setChecked((Boolean) checkedStates.get(item
						.getID()));
			}
			// Each number overwrites the previous text, so only the last is shown: numbers ["111",
			// "222"] display "222".
			for (String s : (List<String>) item.getPhoneNumbers()) {
				hodler.messageView.setText(s);
			}
		} else {
			hodler.nameView.setText(item.getName());
			hodler.messageView.setText("");
			// Boolean.TRUE.equals treats a missing map entry as unchecked, so a recycled row does
			// not keep another friend's tick in this branch.
			hodler.checkBox.setChecked(Boolean.TRUE.equals(checkedStates.get(item.getID())));
		}

		return convertView;
	}

	public static class FriendHodler {
		public TextView nameView;
		public TextView messageView;
		public CheckBox checkBox;
	}

	INetResponse r = new INetResponse() {

		@Override
		public final void onResponse(INetRequest request, JsonValue response) {

			JsonObject ret = (JsonObject) response;
			// An invalid response only dismisses the dialog; a valid one that passes noError and
			// has code 0 also shows the send-success toast.
			if (ServiceError.isValidResponse(ret)) {
				if (ret instanceof JsonObject) {
					if (ServiceError.noError(ret, true)) {
						if (ret.getNum("code") == 0) {
							progressDialog.dismiss();
							AppMethods.showToast(R.string.anonymfragment_sendsuss);

						} else {
							progressDialog.dismiss();
						}

					}
				}
			} else {

				progressDialog.dismiss();
			}

		}
	};

	/**
	 * Same handling as r but without the ServiceError.noError check, so validity and code 0 alone
	 * decide the toast.
	 */
	INetResponse friendNetResponse = new INetResponse() {
		@Override
		public final void onResponse(INetRequest request, JsonValue response) {

			JsonObject ret = (JsonObject) response;
			if (ServiceError.isValidResponse(ret)) {
				if (ret instanceof JsonObject) {
					if (ret.getNum("code") == 0) {
						progressDialog.dismiss();
						AppMethods.showToast(R.string.anonymfragment_sendsuss);

					} else {
						progressDialog.dismiss();
					}

				}
			} else {

				progressDialog.dismiss();
			}

		}

	};

}
