/*
 * Receives the tool item a user tapped in the tools grid.
 */
package com.meltavex.mimi.android.fragment.chat;

public interface ChatToolsAdapterOne$OnToolsItemClickListener {
    void onToolItemClick(SessionToolsManager.SessionToolItem sessiontoolitem);
}
