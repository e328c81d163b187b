package com.meltavex.mimi.android.talk.chat;

/**
 * 延迟加载的单例持有类
 */
class ChatGameNotificationManager$ChatGameNotificationManagerInstanceHolder {
	/**
	 * Built once, when getInstance first loads this class.
	 */
	public static ChatGameNotificationManager INSTANCE = new ChatGameNotificationManager((byte) 0);

    private ChatGameNotificationManager$ChatGameNotificationManagerInstanceHolder() {
    }
}
