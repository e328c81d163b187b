/*
 * Comparator over ChatItem objects that reverses the order given by compareMessageKey, by asking
 * the second item to compare itself with the first; the adapter argument is not kept.
 */
package com.meltavex.mimi.android.fragment.chat;

import com.meltavex.mimi.android.fragment.chat.item.ChatItem;

import java.util.Comparator;

class ChatListAdapter$1 implements Comparator {
    ChatListAdapter$1(ChatListAdapter chatlistadapter) {
        super();
    }

    @Override
    public int compare(Object obj, Object obj1)
    {
        ChatItem chatitem = (ChatItem)obj;
        ChatItem chatitem1 = (ChatItem)obj1;
        return chatitem1.compareMessageKey(chatitem);
    }
}
