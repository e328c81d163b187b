/*
 * Wraps one chat message for a list adapter and updates it from send callbacks, then redraws the
 * list. Each callback posts its work to the UI handler, so the message field and the adapter are
 * only touched on the UI thread. The adapter is held weakly, and a refresh is skipped once it is
 * gone.
 */
package com.meltavex.mimi.android.fragment.chat.item;

import com.meltavex.mimi.android.fragment.chat.ChatListAdapter;
import com.meltavex.mimi.android.talk.chat.ChatMessageSendCallBack;
import com.meltavex.mobile.android.network.talk.db.MessageStatus;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiMessageHistory;
import com.meltavex.mobile.android.utils.AppInfo;

import java.lang.ref.WeakReference;

public class ChatItem implements ChatMessageSendCallBack, Comparable {
    public BiBiMessageHistory message;
    public boolean pending = false;

    /**
     * Weak so that an item kept alive by a pending send does not keep the adapter alive. Once the
     * adapter is collected, getAdapter returns null.
     */
    private WeakReference adapterRef;

    public final void setAdapter(ChatListAdapter adapter) {
        adapterRef = new WeakReference(adapter);
    }

    public final ChatListAdapter getAdapter() {
        if (adapterRef == null || adapterRef.get() == null) {
            return null;
        } else {
            return (ChatListAdapter) adapterRef.get();
        }
    }

    @Override
    public int compareTo(Object another) {
        return compareMessageKey((ChatItem) another);
    }

    /**
     * Orders by msgKey, largest first. With this key at 5 and the other at 9, Long(9).compareTo(5)
     * is positive, so this item sorts after the other. If either message is null, the pair ranks
     * equal.
     */
    public final int compareMessageKey(ChatItem another) {
        if (message == null || another.message == null) {
            return 0;
        } else {
            return Long.valueOf(another.message.msgKey).compareTo(Long.valueOf(message.msgKey));
        }
    }

    public final void refreshAdapter() {
        ChatListAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onSendFailure(final BiBiMessageHistory messageHistory) {
        AppInfo.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                message.status = MessageStatus.SEND_FAILED;
                refreshAdapter();
            }
        });
    }

    @Override
    public final void onSendStart(final BiBiMessageHistory messageHistory) {
        AppInfo.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // A non-null message means the item is already in the list, so only a redraw is
                // needed. Otherwise the first start clones the message and inserts the item.
                if (message != null) {
                    refreshAdapter();
                } else {
                    message = messageHistory.clone();
                    ChatListAdapter adapter = getAdapter();
                    if (adapter != null) {
                        adapter.addItem(ChatItem.this);
                    }
                    refreshAdapter();

                    // listView scroll to bottom
                    if (adapter != null) {
                        // The scroll target is the count plus one: with getCount at 10, both calls
                        // target 11.
                        int size = adapter.getCount() + 1;
                        adapter.getListView().setSelection(size);
                        adapter.getListView().smoothScrollToPosition(size);
                    }
                }
            }
        });
    }

    @Override
    public final void onSendSuccess(final BiBiMessageHistory messageHistory) {
        AppInfo.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // Replaces the whole message with a clone of the callback's history, not only its
                // status, before the redraw.
                message = messageHistory.clone();
                refreshAdapter();
            }
        });

    }
}
