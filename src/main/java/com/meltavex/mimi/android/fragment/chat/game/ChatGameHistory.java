/*
 * Pairs a ChatGame with a RemainTimer in two public fields and has no behaviour.
 */
package com.meltavex.mimi.android.fragment.chat.game;

import com.meltavex.mimi.android.fragment.chat.views.RemainTimer;
import com.meltavex.mobile.android.network.talk.db.module.bibi.ChatGame;

public class ChatGameHistory {

	public ChatGame game;
	
	public RemainTimer timer;
}
