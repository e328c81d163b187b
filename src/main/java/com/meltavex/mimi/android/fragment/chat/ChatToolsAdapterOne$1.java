/*
 * Click listener for one tool cell that holds the tool item it was bound to and hands it to the
 * adapter's itemClickListener, read at click time; clicks are dropped while that listener is null.
 */
package com.meltavex.mimi.android.fragment.chat;

import android.view.View;

class ChatToolsAdapterOne$1 implements android.view.View.OnClickListener {
    private SessionToolsManager.SessionToolItem item;
    private ChatToolsAdapterOne adapter;
    
    ChatToolsAdapterOne$1(ChatToolsAdapterOne adapter, SessionToolsManager.SessionToolItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        if (adapter.itemClickListener != null)
            adapter.itemClickListener.onToolItemClick(item);
    }
}
