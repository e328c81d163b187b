package com.meltavex.mimi.android.talk.chat;

import com.meltavex.mimi.android.fragment.chat.game.ChatGameManager;
import com.meltavex.mobile.android.network.talk.db.BiBiTalkDAO;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiSession;
import com.meltavex.mobile.android.network.talk.db.module.bibi.ChatGame;
import com.meltavex.mobile.android.network.talk.db.orm.Model;
import com.meltavex.mobile.android.network.talk.eventhandler.NoArgDBRequest;

/**
 * Summarises chat games newer than sendTimeoutMillis. Exactly one game shows its own text and
 * session; more show a count of sessions, not of games.
 */
class ChatGameNotificationManager$1 extends NoArgDBRequest {
	private ChatGameNotificationManager manager = null;
	
	@Override
	public final void dbOperation() {
		long sinceTime = System.currentTimeMillis() - ChatGameManager.sendTimeoutMillis;
		int unReadChatGameCount = BiBiTalkDAO.getNotifyChatGameCount(sinceTime);
		ChatLog.info("ChatGameNotificationManager updateNotification unReadChatGameCount = %d", unReadChatGameCount);
		if (unReadChatGameCount == 1) {
			// The last OR sits outside the parentheses, so any local_state 3 row matches whatever
			// its send time.
			ChatGame msg = (ChatGame) Model.load(ChatGame.class, "(is_game_owner = 0 " +
					"and local_state = 1 " +
					"and send_time > ?) " +
					"or local_state = 3",
					new String[]{String.valueOf(sinceTime)
			});
			if (msg != null){
				BiBiSession sess = (BiBiSession) Model.load(BiBiSession.class,
						"sid = ?", new String[] { msg.sessionId });
				// With no stored session or no content nothing is posted, and any shown
				// notification stays as it is.
				if (sess == null){
					return;
				}

				String text = msg.content;
				if (text == null) {
					return;
				}

				ChatGameNotificationManager.postNotification(manager, text, sess, msg);
			}
			
		} else if (unReadChatGameCount > 0) {
			String text = String.format("%d位好友与你进行了游戏互动，点击查看。", BiBiTalkDAO.getChatGameNotifySessionCount(sinceTime));
			ChatGameNotificationManager.postNotification(manager, text, null, null);
		}
	}
	
}
