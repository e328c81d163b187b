package com.meltavex.mimi.android.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;

import com.meltavex.mimi.android.utils.Methods;
import com.meltavex.mimi.android.utils.ReadContactsService;

/**
 * 监听通讯录变化, 变化后重新上传. The digest of the address book last handed to
 * ReadContactsService is kept, so a burst of change notices for one change, or a notice without
 * a change, uploads at most once. With is_manual_start the caller has just started an upload
 * itself, so the address book as it is counts as uploaded; without it (a restart by the system)
 * an address book changed in the meantime is uploaded.
 */
public class ContactObserverService extends Service {

	private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
		@Override
		public void onChange(boolean selfChange) {
			uploadIfChanged();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		getContentResolver().registerContentObserver(ContactsContract.AUTHORITY_URI, true, observer);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getBooleanExtra("is_manual_start", false)) {
			getSharedPreferences("contacts", MODE_PRIVATE).edit().putString("uploaded", digest()).commit();
		} else {
			uploadIfChanged();
		}
		return START_STICKY;
	}

	final void uploadIfChanged() {
		String digest = digest();
		SharedPreferences prefs = getSharedPreferences("contacts", MODE_PRIVATE);
		if (!digest.equals(prefs.getString("uploaded", null))) {
			prefs.edit().putString("uploaded", digest).commit();
			startService(new Intent(this, ReadContactsService.class));
		}
	}

	private String digest() {
		return Methods.md5(ReadContactsService.readContacts(this));
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(observer);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
