/*
 * Builds and sends an SMS invitation or an anonymous feed share to phone numbers passed in the
 * fragment arguments. onCreateView reads the arguments and sets up the action bar;
 * onActivityCreated, which runs after it, places the inflated layout in the progress container and
 * fills the message preview. Text typed into the edit box replaces the "****" placeholder in the
 * preview and is highlighted in red. The send button picks the invite or share service call by
 * isShare, shows the progress dialog and passes a callback that dismisses it and, on code 0,
 * closes the activity with a success toast.
 */
package com.meltavex.mimi.android.friends;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.devspark.progressfragment.ProgressFragment;
import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mimi.android.utils.ShareUrlEncoder;
import com.meltavex.mobile.android.utils.AppMethods;

import java.util.ArrayList;

public class InviteSMSFragment extends ProgressFragment {

	/**
	 * Strings from the "checklist" argument, joined into phoneNumbers in onCreateView.
	 */
	private ArrayList checkList;
	FragmentActivity mActivity;
	/**
	 * Comma-separated recipients, built in onCreateView and passed unchanged to both service
	 * calls.
	 */
	StringBuffer phoneNumbers = new StringBuffer();
	TextView messageView;// 显示短信的控件
	EditText phoneEdit; // 输入框，内容替换短信中的****
	String defaultMessage; // 原始短信息息
	private LinearLayout rootLayout;
	private Button sendButton; // 确定按钮

	private ActionBar mActionBar;
	private Bundle arguments;
	boolean isShare; // 区别假面还是分享
	FeedItem feedItem;

	ProgressDialog progressDialog;

	/**
	 * Strips every non-digit and returns the last 11 digits, or null for empty input or fewer than
	 * 11 digits. E.g. "a12 3456 7890 123" keeps "1234567890123" (13 digits) and returns
	 * substring(2, 13) = "34567890123".
	 */
	public static String extractPhoneNumber(String input) {
		String result = null;
		if (TextUtils.isEmpty(input)) {
			return null;
		}

		// 只保留数字字符
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c >= '0' && c <= '9') {
				sb.append(c);
			}
		}
		input = sb.toString();
		int li = input.length();
		if (li < 11) {
			return null;
		}
		result = input.substring(li - 11, li);
		return result;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// rootLayout was inflated in onCreateView, which runs before this method, so it is
		// non-null here.
		setContentView(rootLayout);
		setEmptyText("加载失败");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				e(true);
			}
		}, 10);

		// Cancelable, so the user can close it before a response arrives; otherwise the response
		// callbacks dismiss it.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);

		progressDialog.setMessage("正在发送");

		messageView = (TextView) rootLayout
				.findViewById(R.id.invitesmsfragment_smscontent);
		phoneEdit = (EditText) rootLayout
				.findViewById(R.id.invitesmsfragment_ledittext);
		sendButton = (Button) rootLayout
				.findViewById(R.id.invitesmsfragment_buttonok);

		// 短信内容
		if (!isShare) {
			messageView.setText(getResources().getString(
					R.string.invitesmsfragment_invitedeafalt));
		} else {
			// The share link is built from the feed ID; the prefix chosen below depends on the
			// feed type.
			String url_f = "http://share.example/outshare/feed/"
					+ ShareUrlEncoder.encodeWithShareId(feedItem.feedId,
							"outshare_message");
			if (feedItem.feedType == 2) {
				// Contents longer than 21 characters are cut to their first 20 plus "...": a
				// 30-character text becomes 20 characters and "...", while one of exactly 21 is
				// kept whole.
				if (feedItem.contents[0].length() > 21) {
					url_f = getResources().getString(R.string.invitesmsfragment_head)
							+ feedItem.contents[0].substring(0, 20) + "..." + url_f;
					messageView.setText(url_f);

				} else {
					url_f = getResources().getString(R.string.invitesmsfragment_head)
							+ feedItem.contents[0] + url_f;
					messageView.setText(url_f);
				}
			} else {
				url_f = getResources().getString(R.string.invitesmsfragment_histories) + url_f;
				messageView.setText(url_f);
			}
		}
		// Captured after the text above is set, so it is the template the watcher restores and
		// substitutes into on every edit.
		defaultMessage = messageView.getText().toString();
		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (TextUtils.isEmpty(s)) {
					messageView.setText(defaultMessage);
				} else {
					// Whitespace-only input leaves the preview as it was, neither substituted nor
					// reset.
					if (!"".equals(s.toString().trim())) {

						if (!isShare) {
							messageView.setText(defaultMessage.replace("****",
									s.toString()));

							/** 修改显示文本颜色 */
							SpannableStringBuilder style = new SpannableStringBuilder(
									messageView.getText().toString());
							// The red span starts at the fixed offset 7 and covers as many
							// characters as were typed: typing "Tom" colors characters 7 to 9.
							style.setSpan(new ForegroundColorSpan(Color.RED), 7,
									7 + s.length(),
									Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

							messageView.setText(style);

						} else {
							messageView.setText(defaultMessage.replace("****",
									s.toString()));

							/** 修改显示文本颜色 */
							SpannableStringBuilder style = new SpannableStringBuilder(
									messageView.getText().toString());
							// The share template uses offset 5 instead of 7; the span end grows
							// with the input length in the same way.
							style.setSpan(new ForegroundColorSpan(Color.RED), 5,
									5 + s.length(),
									Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

							messageView.setText(style);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AppMethods.isLoggedIn()) {
					AppMethods.showToast(com.meltavex.mimi.android.R.string.login_failed);
				} else {
					// Closes the activity held in AnonymFragment's static field before sending;
					// this fragment's own activity stays open until a successful response finishes
					// it.
					AnonymFragment.activity.finish();
					progressDialog.show();

					if (!isShare) {
						// Invitations send the trimmed name from the edit box with the recipients;
						// shares send the first feed content, the feed ID and the same trimmed
						// name.
						ServiceProvider.inviteBySms(phoneEdit.getText().toString().trim(),
								phoneNumbers.toString(), r);
					} else {
						ServiceProvider.shareBySms(feedItem.getContent(0),
								phoneNumbers.toString(), friendNetResponse,
								feedItem.feedId, phoneEdit.getText().toString()
										.trim());
					}
				}
			}
		});

	}

	/**
	 * 邀请短信的接口返回
	 */
	INetResponse r = new INetResponse() {

		@Override
		public final void onResponse(INetRequest request, JsonValue response) {
			JsonObject ret = (JsonObject) response;
			if (ServiceError.isValidResponse(ret)) {
				if (ret instanceof JsonObject) {
					// Every branch dismisses the dialog; only a response that is valid, reports no
					// ServiceError and has code 0 also finishes the activity and shows the toast.
					if (ServiceError.noError(ret, true)) {
						if (ret.getNum("code") == 0) {
							progressDialog.dismiss();
							mActivity.finish();
							AppMethods.showToast(R.string.anonymfragment_sendsuss);
						} else {
							progressDialog.dismiss();
						}
					} else {
						progressDialog.dismiss();
					}
				}
			} else {
				progressDialog.dismiss();
			}

		}
	};
	/**
	 * 分享短信的接口返回
	 */
	INetResponse friendNetResponse = new INetResponse() {

		@Override
		public final void onResponse(INetRequest request, JsonValue response) {
			JsonObject ret = (JsonObject) response;

			// Unlike r, this skips ServiceError.noError, so validity and code 0 alone decide
			// success.
			if (ServiceError.isValidResponse(ret)) {
				if (ret instanceof JsonObject) {
					if (ret.getNum("code") == 0) {
						mActivity.finish();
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

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootLayout = (LinearLayout) inflater.inflate(
				R.layout.activity_inviteby_sms_and_phone, null);
		mActivity = getActivity();

		// Without arguments, checkList and feedItem stay null and isShare stays false, so the
		// invite template is shown with no recipients.
		if (getArguments() != null) {
			arguments = getArguments();

			checkList = (ArrayList) arguments.get("checklist");
			isShare = (Boolean) arguments.get("isShare");
			feedItem = (FeedItem) arguments.get("feedItem");

			// Joins entries with commas: ["a", "b", "c"] gives "a,b,c"; an empty list leaves
			// phoneNumbers empty.
			for (int i = 0; i < checkList.size(); i++) {
				if (i == 0) {
					phoneNumbers.append((String) checkList.get(i));
				} else {
					phoneNumbers.append("," + (String) checkList.get(i));
				}
			}
		}

		D = true;
		setHasOptionsMenu(true); // actionBar上面的图标按钮，没有这一步，图标按钮不显示.
		/** 初始化头部actionbar */
		mActionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		if (mActionBar != null) {
			mActionBar.setIcon(R.drawable.common_top_icon);
			mActionBar.setDisplayUseLogoEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(true);

			if (!isShare) {
				mActionBar.setTitle("假面邀请");
			} else {
				mActionBar.setTitle("匿名分享");
			}
		}

		// Returns the ProgressFragment's own container; rootLayout is attached only later by
		// setContentView in onActivityCreated.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 处理头部返回事件
		switch (item.getItemId()) {
		// The action-bar home button closes the hosting activity.
		case android.R.id.home:
			mActivity.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStop() {

		super.onStop();
	}

}
