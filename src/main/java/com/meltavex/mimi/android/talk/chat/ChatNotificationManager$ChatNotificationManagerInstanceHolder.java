package com.meltavex.mimi.android.talk.chat;

/**
 * 延迟加载的单例持有类
 */
class ChatNotificationManager$ChatNotificationManagerInstanceHolder {
	public static ChatNotificationManager INSTANCE = new ChatNotificationManager((byte) 0);

    private ChatNotificationManager$ChatNotificationManagerInstanceHolder() {
    }
}
