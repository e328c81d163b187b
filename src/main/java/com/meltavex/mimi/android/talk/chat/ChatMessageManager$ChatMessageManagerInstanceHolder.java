package com.meltavex.mimi.android.talk.chat;

/**
 * 延迟加载的单例持有类
 */
class ChatMessageManager$ChatMessageManagerInstanceHolder {
	/**
	 * Created once, when getInstance first loads this class.
	 */
	public static ChatMessageManager INSTANCE = new ChatMessageManager();

    private ChatMessageManager$ChatMessageManagerInstanceHolder() {
    }
}
