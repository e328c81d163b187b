/*
 * Supplies list rows for FriendItem contacts, each showing a name, a phone number and two buttons.
 * In invite mode the buttons either open the SMS app with an invitation and download link or ask
 * the server for an anonymous invite; in share mode they do the same with a feed item's content
 * and link. Server replies arrive at inviteCallback or smsCallback, which dismiss the progress
 * dialog the click showed. The static InviteFriendsFragment.isShare flag and the hideActions field
 * can hide the named button or the whole action area.
 */
package com.meltavex.mimi.android.friends;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mobile.android.utils.AppMethods;

import java.util.List;

public class FriendsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private boolean shareMode;
	private boolean hideActions;
	private List friends;
	Context context;
	ProgressDialog progressDialog;
	/**
	 * Holds the number being sent. All anonymous-button loops share it, and each pass overwrites
	 * it.
	 */
	String currentPhone;
	String downloadUrl = "http://share.example/download/?refer=yaoqing_duanxin";
	/**
	 * This is the start of the feed link; a named share appends the feed id and fixed tracking
	 * parameters to it.
	 */
	String shareUrl = "http://share.example/outshare/feed?feed_id=";

	private FeedItem feedItem;

	/**
	 * friends must hold FriendItem objects, because getView casts each entry. feedItem is read
	 * only when shareMode is true.
	 */
	public FriendsAdapter(List friends, Context context, boolean hideActions, boolean shareMode, FeedItem feedItem) {
		this.friends = friends;
		this.context = context;
		this.hideActions = hideActions;
		this.shareMode = shareMode;
		this.feedItem = feedItem;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so a row's id changes when the list is reordered.
		return position;
	}

	/**
	 * Keeps only the characters 0 to 9 and returns the last 11 of them. It returns null when the
	 * input is empty or has fewer than 11 digits. For example, "0086-12345678901" gives digits
	 * "008612345678901" (15 long), and substring(4, 15) gives "12345678901"; "12345" gives null.
	 */
	public static String extractPhoneNumber(String originPhoneNumber) {
		String phoneNumber = null;

		if (!TextUtils.isEmpty(originPhoneNumber)) {
			StringBuffer buffer = new StringBuffer();
			for (int index = 0; index < originPhoneNumber.length(); index++) {
				char c = originPhoneNumber.charAt(index);
				if (c >= '0' && c <= '9') {
					buffer.append(c);
				}
			}
			String strDigitPhoneNumber = buffer.toString();
			int len = strDigitPhoneNumber.length();
			if (len >= 11) {
				phoneNumber = strDigitPhoneNumber.substring(len - 11, len);
			}
		}

		return phoneNumber;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		FriendHodler hodler = null;
		final FriendItem item = (FriendItem) friends.get(position);
		final List phones;

		progressDialog = new ProgressDialog(context);
		// A new row is inflated, and its child views are cached in a FriendHodler tag, only when
		// no recycled row is passed in; recycled rows reuse the cached holder.
		if (view == null) {
			view = inflater.inflate(R.layout.item_contact, null);
			hodler = new FriendHodler();
			hodler.nameView = (TextView) view.findViewById(R.id.name);
			
			hodler.anonymousButton = (Button) view.findViewById(R.id.anonymous_invite);
			hodler.phoneView = (TextView) view.findViewById(R.id.phone_num);
			hodler.realNameButton = (Button) view.findViewById(R.id.real_name_invite);
			hodler.labelView = (TextView) view.findViewById(R.id.label);
			hodler.actionLayout = (LinearLayout) view.findViewById(R.id.action_layout);
			view.setTag(hodler);
		} else {
			hodler = (FriendHodler) view.getTag();
		}
		// InviteFriendsFragment.isShare is static state; InvitedFriendActivity sets it to false
		// before opening the invite list. When it is true, the named button is removed from the
		// layout.
		if (InviteFriendsFragment.isShare) {
			hodler.realNameButton.setVisibility(View.GONE);
		}
		if(!this.shareMode) {
			hodler.anonymousButton.setText("匿名邀请");
			hodler.realNameButton.setText("实名邀请");
			phones = item.getPhones();
			// Opens the SMS app once for each number on the contact, each time filled in with the
			// invitation text and download link; an empty entry only shows a toast.
			hodler.realNameButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {

					for (int i = 0; i < phones.size(); i++) {
						String phone = (String) phones.get(i);
						if (TextUtils.isEmpty(phone)) {
							Toast.makeText(context, "联系人电话为空", Toast.LENGTH_LONG).show();
						} else {
							Uri uri = Uri.parse("smsto:" + phone);
							Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
							intent.putExtra("sms_body", context.getResources().getString(R.string.invite_sms_content) + " " + downloadUrl);
							context.startActivity(intent);
						}
					}
				}
			});
			final String name = item.getName();
			// Sends one server-side anonymous invite per number. Spaces are removed and a leading
			// "+86" is dropped before digit extraction, so "+86 123 4567 8901" becomes
			// "12345678901".
			hodler.anonymousButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					for (int i = 0; i < phones.size(); i++) {
						String phoneNum;
						currentPhone = (String) phones.get(i);
						if (TextUtils.isEmpty(currentPhone)) {
							Toast.makeText(context, "联系人电话为空", Toast.LENGTH_LONG).show();
						} else {
							progressDialog.setIndeterminate(false);
							progressDialog.setCancelable(true);
							progressDialog.setMessage("正在发送");							
							progressDialog.show();
							
							if (currentPhone.startsWith("+86")) {
								phoneNum = extractPhoneNumber(currentPhone.replace(" ", "").substring(3));
							} else {
								phoneNum = extractPhoneNumber(currentPhone.replace(" ", ""));
							}
							
							ServiceProvider.inviteAnonymSms(name, phoneNum, inviteCallback);
						}
					}
				}
			});
		} else {
			hodler.anonymousButton.setText("匿名分享");
			hodler.realNameButton.setText("实名分享");
			final FeedItem feed =  feedItem;
			// For each number, sends the feed's first content entry and its id to the server,
			// handling "+86" the same way as the anonymous invite. When no feed was supplied, the
			// loop stops at the first non-empty number.
			hodler.anonymousButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					List phones = item.getPhones();
					for (int i = 0; i < phones.size(); i++) {
						String phoneNum;
						currentPhone = (String) phones.get(i);
						if (TextUtils.isEmpty(currentPhone)) {
							Toast.makeText(context, "联系人电话为空", Toast.LENGTH_LONG).show();
						} else {
							progressDialog.setIndeterminate(false);
							progressDialog.setCancelable(true);
							progressDialog.setMessage("正在发送");							
							progressDialog.show();	
							
							if (feed == null) {
								break;
							}
							feed.toString();
							String message = null;
							if (currentPhone.startsWith("+86")) {
								phoneNum = extractPhoneNumber(currentPhone.replace(" ", "").substring(3));
								message = feed.getContent(0);
								ServiceProvider.shareFeedToInvite(message, phoneNum, smsCallback, feed.feedId);

							} else {
								phoneNum = extractPhoneNumber(currentPhone.replace(" ", ""));
								message = feed.getContent(0);
								ServiceProvider.shareFeedToInvite(message, phoneNum, smsCallback, feed.feedId);
							}
						}
					}
				}
			});
			final FeedItem smsFeedItem = this.feedItem;
			// Opens the SMS app for each number. The text is chosen by feedType (1 selects the
			// photo wording) and is followed by the first content entry and a link built from
			// shareUrl, the feed id and fixed tracking parameters.
			hodler.realNameButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					List phones = item.getPhones();
					for (int i = 0; i < phones.size(); i++) {
						String phone = (String) phones.get(i);
						if (TextUtils.isEmpty(phone)) {
							Toast.makeText(context, "联系人电话为空", Toast.LENGTH_LONG).show();
						} else {
							
							Uri uri = Uri.parse("smsto:" + phone);
							Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
							String message = "";
							if (smsFeedItem.feedType == 1) {
								message = context.getResources().getString(R.string.invite_friend_share_photo_content) + smsFeedItem.contents[0] + " " + shareUrl + smsFeedItem.feedId + "&isphone=1&refer=outshare_duanxin";
							} else {
								message = context.getResources().getString(R.string.invite_friend_share_content) + smsFeedItem.contents[0] + " " + shareUrl + smsFeedItem.feedId + "&isphone=1&refer=outshare_duanxin";
							}
							intent.putExtra("sms_body", message);
							context.startActivity(intent);
						}
					}
				}
			});
		}

		// Each pass overwrites the phone text, so a contact with several numbers shows only the
		// last one, with spaces removed.
		hodler.nameView.setText(item.getName());
		for (String phone : (List<String>) item.getPhones()) {
			hodler.phoneView.setText(phone.replace(" ", ""));
		}
		// hideActions hides the whole button area; only the constructor sets it.
		if (hideActions == true) {
			hodler.actionLayout.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Dismisses the dialog when either ServiceError check returns false or the code is nonzero.
	 * The success toast appears only for a JSON object that passes both checks and has code 0.
	 */
	INetResponse inviteCallback = new INetResponse() {

		@Override
		public void onResponse(INetRequest request, JsonValue jsonValue) {
			if (!ServiceError.handleResponse((JsonObject) jsonValue)) {
				progressDialog.dismiss();
				return;
			}
			if (jsonValue instanceof JsonObject) {
				JsonObject ret = (JsonObject) jsonValue;
				if (!ServiceError.handleResponseError(ret, true)) {
					progressDialog.dismiss();
					return;
				}
				if (ret.getNum("code") == 0) {
					progressDialog.dismiss();
					AppMethods.showToast(R.string.send_sucess);					

				} else {					
					progressDialog.dismiss();
				}
			}
		}
	};

	/**
	 * Works like inviteCallback for share replies, except that it skips the handleResponseError
	 * check before reading code.
	 */
	INetResponse smsCallback = new INetResponse() {

		@Override
		public void onResponse(INetRequest request, JsonValue jsonValue) {
			
			if (!ServiceError.handleResponse((JsonObject) jsonValue)) {
				progressDialog.dismiss();
				return;
			}
			if (jsonValue instanceof JsonObject) {
				JsonObject ret = (JsonObject) jsonValue;
				if (ret.getNum("code") == 0) {
					progressDialog.dismiss();
					AppMethods.showToast(R.string.send_sucess);				

				} else {					
					progressDialog.dismiss();
				}
			}
		}
	};

	/**
	 * Holds a row's child views and is stored as the row's tag, so getView can skip findViewById
	 * on recycled rows.
	 */
	public static class FriendHodler {
		public TextView nameView;
		
		public Button anonymousButton;
		public TextView phoneView;
		public Button realNameButton;
		public LinearLayout actionLayout;
		public TextView labelView;

	}
}
