/*
 * Backs the RenRen friends list by keeping its own copy of the items and binding each one into a
 * recycled row view. Each row's invite button shows a progress dialog and calls
 * ServiceProvider.inviteFriend. The single shared netResponse callback toasts the outcome and
 * dismisses the dialog. The dialog field is replaced on every getView call, so show and dismiss
 * act on whichever instance was created last.
 */
package com.meltavex.mimi.android.friends;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mobile.android.img.recycling.LoadOptions;
import com.meltavex.mobile.android.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.mobile.android.utils.AppMethods;

import java.util.ArrayList;

public class RenRenFriendsAdapter extends BaseAdapter {
	ProgressDialog progressDialog;
	private Context context;
	private ArrayList<RenRenFridendsItem> items;
	private LayoutInflater inflater;

	public RenRenFriendsAdapter(Context context) {
		super();
		this.context = context;
		items = new ArrayList<RenRenFridendsItem>();
		inflater = LayoutInflater.from(context);
	}
	
	
	/**
	 * Replaces the contents instead of keeping the caller's list, so the caller may clear or reuse
	 * its list afterwards. Null or empty input leaves the adapter empty, and the view is always
	 * notified.
	 */
	public final void setItems(ArrayList<RenRenFridendsItem> items) {
		this.items.clear();
		if (items != null && items.size() > 0) {
			this.items.addAll(items);
		}
		notifyDataSetChanged();
	}
	/**
	 * Appends after the current items and notifies only when something was added; null or empty
	 * input does nothing.
	 */
	public final void addItems(ArrayList<RenRenFridendsItem> items) {
		if (items != null && items.size() > 0) {
			this.items.addAll(items);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * The position doubles as the row id, so an id refers to a different friend after setItems
	 * reorders or replaces the data.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RenRenFridendsItem item = items.get(position);
		progressDialog = new ProgressDialog(context);
		RenRenHodler hodler = null;
		// Standard holder reuse: a new row is inflated and its child views are looked up once. The
		// holder is then stored in the view's tag and read back when the list recycles that view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rr_friends_item_view, null);
			hodler = new RenRenHodler();
			hodler.avatarView = (AutoAttachRecyclingImageView) convertView
					.findViewById(R.id.rr_avatar);
			hodler.nameView = (TextView) convertView
					.findViewById(R.id.rr_renren_name);
			hodler.schoolView = (TextView) convertView.findViewById(R.id.rr_renren_school);
			hodler.inviteButton = (Button) convertView.findViewById(R.id.rr_renren_invite);
			convertView.setTag(hodler);
		} else {

			hodler = (RenRenHodler) convertView.getTag();
		}
		String url = item.getHeadUrl();
		if (!TextUtils.isEmpty(url)) {
			hodler.avatarView.setTag(url);
			LoadOptions mLoadOptions = new LoadOptions();
			mLoadOptions.loadingResId = R.drawable.im_message_default;
			mLoadOptions.failResId = R.drawable.im_message_default;
			hodler.avatarView.loadImage(url, mLoadOptions,null);
		}
		// The listener is set on every bind, so a recycled button invites the friend at the
		// current position, captured through the final item.
		hodler.inviteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(true);
				progressDialog.setMessage("正在发送");
				progressDialog.show();
				ServiceProvider.inviteFriend((int)item.getRenrenId(), netResponse);
			}
		});
		hodler.nameView.setText(item.getName());
		hodler.schoolView.setText(item.getSchool());
		return convertView;
	}

	public class RenRenHodler {
		public AutoAttachRecyclingImageView avatarView;
		public TextView nameView;
		public TextView schoolView;
		public Button inviteButton;
	}

	INetResponse netResponse = new INetResponse() {
		@Override
		public final void onResponse(INetRequest request, JsonValue response) {
			// handleResponse chooses between the network-failure toast and reading the body. A
			// code of 0 means the invite was sent and any other code means the request failed;
			// every branch dismisses the dialog.
			if (ServiceError.handleResponse((JsonObject) response)) {
				if (response instanceof JsonObject) {
					JsonObject json = (JsonObject) response;
					if (json.getNum("code") == 0) {
						AppMethods.showToast("发送成功");
						progressDialog.dismiss();
					} else {
						AppMethods.showToast("请求失败");
						progressDialog.dismiss();
					}
				}
			} else {
				AppMethods.showToast("网络连接失败");
				progressDialog.dismiss();
			} 
		}
	};

}
