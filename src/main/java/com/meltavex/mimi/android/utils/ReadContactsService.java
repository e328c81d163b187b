package com.meltavex.mimi.android.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.service.ServiceProvider;

/**
 * 读取并上传通讯录. When the server has answered it broadcasts UploadContactsService.over with
 * the FROM and FEED_ITEM extras it was started with, CODE (0 on success) and MSG.
 */
public class ReadContactsService extends IntentService {

	public ReadContactsService() {
		super("ReadContactsService");
	}

	/**
	 * The address book as uploaded: a JSON array of {name, phone}, one per number, the numbers
	 * encoded as at login.
	 */
	public static String readContacts(Context context) {
		StringBuilder sb = new StringBuilder("[");
		Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		try {
			while (c != null && c.moveToNext()) {
				String phone = Methods.formatPhoneNumber(c.getString(1));
				if (phone.length() > 0) {
					JsonObject contact = new JsonObject();
					contact.put("name", c.isNull(0) ? "" : c.getString(0));
					contact.put("phone", Methods.encodePhoneNumber(phone));
					sb.append(sb.length() > 1 ? "," : "").append(contact.toJsonString());
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return sb.append(']').toString();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		final Context app = getApplicationContext();
		ServiceProvider.uploadContacts(readContacts(this), new INetResponse() {
			@Override
			public void onResponse(INetRequest request, JsonValue response) {
				JsonObject reply = (JsonObject) response;
				Intent over = new Intent("com.meltavex.mobile.android.utils.UploadContactsService.over");
				over.putExtra("FROM", intent.getStringExtra("FROM"));
				over.putExtra("FEED_ITEM", intent.getStringExtra("FEED_ITEM"));
				over.putExtra("CODE", ServiceError.getErrorCode(reply));
				over.putExtra("MSG", ServiceError.getErrorMessage(reply));
				app.sendBroadcast(over);
			}
		});
	}
}
