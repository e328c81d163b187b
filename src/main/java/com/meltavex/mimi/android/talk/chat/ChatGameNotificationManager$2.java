package com.meltavex.mimi.android.talk.chat;

import com.meltavex.mobile.android.network.talk.db.BiBiTalkDAO;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiSession;
import com.meltavex.mobile.android.network.talk.db.module.bibi.ChatGame;
import com.meltavex.mobile.android.network.talk.db.orm.Model;
import com.meltavex.mobile.android.network.talk.eventhandler.NoArgDBRequest;

/**
 * Like ChatGameNotificationManager$1, but counts sessions with no time bound, and for one session
 * shows the game passed in rather than a queried one.
 */
class ChatGameNotificationManager$2 extends NoArgDBRequest {
	private ChatGameNotificationManager manager = null;
	private ChatGame game = null;
	
	@Override
	public final void dbOperation() {

		// A count of zero or less posts nothing.
		int unReadChatGameSessionCount = BiBiTalkDAO.getChatGameNotifySessionCount();
		ChatLog.info("ChatGameNotificationManager updateNotification unReadChatGameSessionCount = %d", unReadChatGameSessionCount);
		if (unReadChatGameSessionCount == 1) {
			// One session with a null game posts nothing.
			if (game != null){
				BiBiSession sess = (BiBiSession) Model.load(BiBiSession.class,
						"sid = ?", new String[] { game.sessionId });
				if (sess == null){
					return;
				}

				String text = game.content;
				if (text == null) {
					return;
				}

				ChatGameNotificationManager.postNotification(manager, text, sess, game);
			}
		} else if (unReadChatGameSessionCount > 0) {
			String text = String.format("%d位好友与你进行了游戏互动，点击查看。", unReadChatGameSessionCount);
			ChatGameNotificationManager.postNotification(manager, text, null, null);
		}
		
	}
	
    ChatGameNotificationManager$2(ChatGameNotificationManager manager,
                                  ChatGame chatGame) {
        this.manager = manager;
        this.game = chatGame;
    }
	
}
