/*
 * Shows an editor for a chat topic, prefilled from the fragment arguments, with a live character
 * counter, and starts an anonymous chat when a menu item other than home is chosen. onCreateView
 * reads the arguments, sets up the action bar, counter and progress dialog, and looks up a contact
 * photo by the phone number at index 1 of the string array. onOptionsItemSelected sends the edited
 * text, that number and its formatted form, index 0 of the array and the photo as PNG bytes to
 * ChatSessionManager. The response callbacks post back to the main handler to close the dialog
 * and, on success, open HomeActivity.
 */
package com.meltavex.mimi.android.fragment.publish.topic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.HomeActivity;
import com.meltavex.mimi.android.talk.chat.ChatSessionManager;
import com.meltavex.mimi.android.talk.chat.ChatSessionManager$IAnonyChatResponse;
import com.meltavex.mimi.android.utils.Methods;
import com.meltavex.mobile.android.utils.AppInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class EditTopicFragment extends Fragment
{
	private ActionBar mActionBar;
	private Activity mActivity;
	private View mView;

	private String topic = "";
	/**
	 * Read from the "name_phone" argument; index 1 is a phone number used for the contacts query
	 * and the chat request, and index 0 is passed along as is.
	 */
	private String[] nameAndPhone;

	EditText topicEdit;
	ProgressDialog progressDialog;
	TextView countText;

	private Bundle arguments;
	/**
	 * Photo of the first contact matching the number, or null when no contact matched; it is
	 * compressed into photoBytes only when sending.
	 */
	private Bitmap contactPhoto;
	private byte[] photoBytes = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mActivity = getActivity();
		mView = inflater.inflate(R.layout.publish_anony, null);

		// Without arguments, topic keeps its empty default and nameAndPhone stays null.
		if (getArguments() != null)
		{
			arguments = getArguments();
			nameAndPhone = arguments.getStringArray("name_phone");
			topic = arguments.getString("topic");
		}

		setHasOptionsMenu(true);
		mActionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		if (mActionBar != null)
		{
			mActionBar.setIcon(R.drawable.logo0);
			mActionBar.setDisplayUseLogoEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setTitle("我要自己编辑");
		}

		topicEdit = (EditText) mView.findViewById(R.id.publish_anony_homepage_edit);
		topicEdit.setText(topic);
		// Places the cursor after the prefilled text so typing appends to it.
		topicEdit.setSelection(topic.length());
		countText = (TextView) mView.findViewById(R.id.publish_anony_count);
		// The counter shows the length against 50; above 40 characters the first two characters of
		// the counter turn red, so 45 characters show "45/50" with "45" in red.
		countText.setText((topicEdit.getText().toString().length()) + "/50");
		SpannableStringBuilder seted = new SpannableStringBuilder(countText.getText().toString());	
		if (topicEdit.getText().toString().length() > 40)
		{
			seted.setSpan(new ForegroundColorSpan(Color.RED), 0, 2,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			countText.setText(seted);
		}								
	
		topicEdit.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// The counter is rebuilt from plain text on every change, so the red span
				// disappears as soon as the length drops back to 40 or less.
				countText.setText((topicEdit.getText().toString().length()) + "/50");
				SpannableStringBuilder seted = new SpannableStringBuilder(countText.getText().toString());	
				if (topicEdit.getText().toString().length() > 40)
				{
					seted.setSpan(new ForegroundColorSpan(Color.RED), 0, 2,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					countText.setText(seted);
				}								
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}

		});

		// Created once here and reused for every send; back can cancel it but a touch outside
		// cannot.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);

		contactPhoto = null;
		// Looks up the phone number through the contacts phone filter; only the first matching row
		// is used to find the contact ID and then its photo.
		Cursor CursorPhoto = getActivity().getContentResolver().query(
				Uri.parse(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI + "/" + nameAndPhone[1]), null,
				null, null, null);
		if (CursorPhoto.getCount() > 0)
		{
			CursorPhoto.moveToFirst();
			// 得到联系人ID
			Long contactid = CursorPhoto
					.getLong(CursorPhoto
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
			// 得到联系人头像Bitamp
			Uri uri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, contactid);
			InputStream input = ContactsContract.Contacts
					.openContactPhotoInputStream(getActivity()
							.getContentResolver(), uri);
			contactPhoto = BitmapFactory.decodeStream(input);
		}
		return mView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.publish_anony, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The up button closes the hosting activity rather than popping the fragment.
		if (item.getItemId() == android.R.id.home)
		{
			mActivity.finish();
		} else
		{
			// An empty topic consumes the click without sending anything.
			if (TextUtils.isEmpty(topicEdit.getText().toString()))
			{
				return true;
			}
			progressDialog.setMessage("正在发送,请稍后...");
			progressDialog.show();

			String cellphone = Methods.formatPhoneNumber(nameAndPhone[1]);
			
			// photoBytes stays null when no contact photo was found, so the request then carries
			// no image.
			if(contactPhoto != null){
				ByteArrayOutputStream baos = new ByteArrayOutputStream();  
				contactPhoto.compress(Bitmap.CompressFormat.PNG, 100, baos);  
				photoBytes = baos.toByteArray();
			
			}
			// The raw number goes as the second argument and the formatted one as the third.
			ChatSessionManager.getInstance().startAnonyChat(topicEdit.getText().toString(), nameAndPhone[1], cellphone, nameAndPhone[0], photoBytes,
					new ChatSessionManager$IAnonyChatResponse()
					{
						@Override
						public void onChatStarted()
						{
							// Callbacks are posted to the main handler so the dialog and activity
							// are touched on the UI thread.
							AppInfo.getMainHandler().post(new Runnable()
							{

								@Override
								public void run()
								{
									progressDialog.dismiss();
									Activity activity = getActivity();
									// The fragment may be detached by the time the chat starts;
									// then only the dialog is closed.
									if (activity == null)
									{
										return;
									}
									HomeActivity.start(activity);
									activity.finish();
								}
							});
						}

						@Override
						public void onChatFailed()
						{
							// On failure only the dialog closes, leaving the editor open for
							// another try.
							AppInfo.getMainHandler().post(new Runnable()
							{

								@Override
								public void run()
								{
									progressDialog.dismiss();
								}
							});
						}
					});
		}

		// Returns the superclass result even after a send, which for the base Fragment is false.
		return super.onOptionsItemSelected(item);
	}
}
