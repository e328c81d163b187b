package com.meltavex.mimi.android.talk.chat;

import android.content.Intent;
import android.os.Bundle;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.HomeActivity;
import com.meltavex.mimi.android.fragment.chat.ChatActivity;
import com.meltavex.mimi.android.fragment.chat.SessionModel;
import com.meltavex.mimi.android.fragment.chat.game.ChatGameManager;
import com.meltavex.mimi.android.utils.NotificationHelper;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiSession;
import com.meltavex.mobile.android.network.talk.db.module.bibi.ChatGame;
import com.meltavex.mobile.android.network.talk.eventhandler.actions.DBEvent;
import com.meltavex.mobile.android.utils.AppInfo;

/**
 * Shows and clears the single chat-game notification. The only instance comes from the holder
 * class.
 */
public class ChatGameNotificationManager {
	private ChatGameNotificationManager(){
		
	}

	/**
	 * Lets the holder class build the instance even though the no-argument constructor is private.
	 */
	ChatGameNotificationManager(byte unused) {
		this();
	}
	
	/**
	 * 显示游戏通知，session为空时只打开聊天标签页
	 */
	static void postNotification(ChatGameNotificationManager manager, String text, BiBiSession sess, ChatGame game) {
		String siteName = AppInfo.getAppContext().getString(R.string.app_name);
		Intent intent;
		if (sess != null) {
			SessionModel model = SessionModel.fromSession(null, sess);
			Bundle b = new Bundle();
			b.putInt(ChatActivity.KEY_SESSION_FROM, ChatActivity.SESSION_FROM_GAME);
			b.putString(ChatActivity.KEY_SESSION_ID, model.sessionId);
			b.putParcelable(ChatActivity.KEY_SESSION_MODEL, model);
			b.putParcelable(ChatActivity.KEY_CHAT_GAME_MODEL, game);
			intent = HomeActivity.createIntentWithTab(AppInfo.getAppContext(), 1, b);
			// A new action on each post stops Intent.filterEquals, which ignores extras, from
			// matching an earlier intent.
			intent.setAction(System.currentTimeMillis() + "");
		} else {
			intent = HomeActivity.createIntentWithTab(AppInfo.getAppContext(), 1, null);
			intent.setAction(System.currentTimeMillis() + "");
		}
		NotificationHelper helper = new NotificationHelper(AppInfo.getAppContext());
		// Id 9133 must stay equal to the one in cancelNotification and different from the chat
		// notification's 9132.
		helper.showNotification(9133, R.drawable.chat_notify_icon, R.drawable.chat_notify_icon,
				siteName, text, text, false, true,
				intent, 257);
	}
	
	public static ChatGameNotificationManager getInstance(){
		return ChatGameNotificationManager$ChatGameNotificationManagerInstanceHolder.INSTANCE;
	}
	
	/**
	 * 去掉notification
	 */
	public static void cancelNotification(){
		NotificationHelper helper = new NotificationHelper(AppInfo.getAppContext());
		helper.cancel(9133);
	}
	
	/**
	 * For local state 1 the game must be recent. A future sendTime is clamped to now on the passed
	 * object, and a game older than sendTimeoutMillis posts nothing. With a 60000 ms timeout, a
	 * game sent 61 s ago is dropped.
	 */
	public final synchronized void updateNotification(ChatGame game){
		if(game.localState == 1){
			if(game.sendTime > System.currentTimeMillis()){
				game.sendTime = System.currentTimeMillis();
			}
			ChatLog.error("updateNotification current - sendTime = %s", System.currentTimeMillis() - game.sendTime + "");
			if(System.currentTimeMillis() - game.sendTime > ChatGameManager.sendTimeoutMillis){
				return;
			}
		}
		DBEvent.sendDbRequest(new ChatGameNotificationManager$2(this, game));
	}
}
