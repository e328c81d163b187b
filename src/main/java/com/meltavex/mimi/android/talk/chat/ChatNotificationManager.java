package com.meltavex.mimi.android.talk.chat;

import android.content.Intent;
import android.os.Bundle;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.HomeActivity;
import com.meltavex.mimi.android.fragment.chat.ChatActivity;
import com.meltavex.mimi.android.fragment.chat.SessionModel;
import com.meltavex.mimi.android.utils.NotificationHelper;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiSession;
import com.meltavex.mobile.android.network.talk.eventhandler.actions.DBEvent;
import com.meltavex.mobile.android.utils.AppInfo;

/**
 * Shows and clears the chat notification, kept apart from the game notification.
 */
public class ChatNotificationManager {
	
	/**
	 * Format strings are read once, when the single instance is built.
	 */
	String singleFormat = AppInfo.getAppContext().getString(R.string.chat_notify_single);
	String groupFormat = AppInfo.getAppContext().getString(R.string.chat_notify_group);
	String otherFormat = AppInfo.getAppContext().getString(R.string.chat_notify_other);
	
	private ChatNotificationManager() {
	}

	/**
	 * Lets the holder class build the instance even though the no-argument constructor is private.
	 */
	ChatNotificationManager(byte unused) {
		this();
	}

	/**
	 * 显示聊天通知，session为空时只打开聊天标签页
	 */
	static void postNotification(ChatNotificationManager manager, String text, BiBiSession sess) {
		String siteName = AppInfo.getAppContext().getString(R.string.app_name);
		Intent intent;
		if (sess != null) {
			SessionModel model = SessionModel.fromSession(null, sess);
			Bundle b = new Bundle();
			b.putInt(ChatActivity.KEY_SESSION_FROM, ChatActivity.SESSION_FROM_NORMAL);
			b.putString(ChatActivity.KEY_SESSION_ID, model.sessionId);
			b.putParcelable(ChatActivity.KEY_SESSION_MODEL, model);
			intent = HomeActivity.createIntentWithTab(AppInfo.getAppContext(), 1, b);
			// A new action on each post stops Intent.filterEquals, which ignores extras, from
			// matching an earlier intent.
			intent.setAction(System.currentTimeMillis() + "");
		} else {
			intent = HomeActivity.createIntentWithTab(AppInfo.getAppContext(), 1, null);
			intent.setAction(System.currentTimeMillis() + "");
		}
		NotificationHelper helper = new NotificationHelper(AppInfo.getAppContext());
		// Id 9132 must stay equal to the one in cancelNotification and different from the game
		// notification's 9133.
		helper.showNotification(9132, R.drawable.chat_notify_icon, R.drawable.chat_notify_icon,
				siteName, text, text, false, true,
				intent, 257);
	}

	public static ChatNotificationManager getInstance() {
		return ChatNotificationManager$ChatNotificationManagerInstanceHolder.INSTANCE;
	}

	/**
	 * Counting and building the text happen inside the DB request.
	 */
	public final synchronized void updateNotification() {
		DBEvent.sendDbRequest(new ChatNotificationManager$1(this));
	}
	
	/**
	 * 去掉notification
	 */
	public static void cancelNotification(){
		NotificationHelper helper = new NotificationHelper(AppInfo.getAppContext());
		helper.cancel(9132);
	}
}
