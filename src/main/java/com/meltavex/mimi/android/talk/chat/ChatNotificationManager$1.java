package com.meltavex.mimi.android.talk.chat;

import com.meltavex.mobile.android.network.talk.db.BiBiTalkDAO;
import com.meltavex.mobile.android.network.talk.db.MessageType;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiMessageHistory;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiSession;
import com.meltavex.mobile.android.network.talk.db.orm.Model;
import com.meltavex.mobile.android.network.talk.eventhandler.NoArgDBRequest;

class ChatNotificationManager$1 extends NoArgDBRequest {
	private ChatNotificationManager manager = null;
	
	@Override
	public final void dbOperation() {
		int unReadSessionCount = BiBiTalkDAO.getTotalUnreadSessionCount();
		
		// Exactly one unread session shows its last unread message. More show a summary, e.g. 3
		// sessions with 7 unread messages.
		if (unReadSessionCount == 1) {
			BiBiSession sess = (BiBiSession) Model.load(BiBiSession.class,
					"unread_count <> ?", new Object[] { 0 });
			// A missing session or message posts nothing.
			if (sess != null) {
				BiBiMessageHistory message = BiBiTalkDAO.getLastUnreadMessage(sess.sid);
				if (message != null) {
					String text = message.data0;
					// Images carry no text, so a placeholder is shown instead.
					if (message.type == MessageType.IMAGE) {
						text = "[图片]";
					}

					// Session types outside 1 to 4 keep the raw text.
					switch (sess.type) {
					case 1:
					case 2:
						text = String.format(manager.singleFormat, text);
						break;
					case 3:
						text = String.format(manager.groupFormat, text);
						break;
					case 4:
						text = String.format(manager.otherFormat, text);
						break;
					}

					ChatNotificationManager.postNotification(manager, text, sess);
				}
			}

		} else if (unReadSessionCount > 0) {
			int totalUnreadCount = BiBiTalkDAO.getTotalUnreadCount();
			String text = String.format("有%d条聊天对话%d条未读信息", unReadSessionCount, totalUnreadCount);
			ChatNotificationManager.postNotification(manager, text, null);
		}
	}
	
    ChatNotificationManager$1(ChatNotificationManager manager) {
        this.manager = manager;
    }
	
}
