/*
 * Holds references to the views of one game-list row: a section header, a type icon, a container,
 * and type, question and timer texts. The constructor only takes the owning adapter.
 */
package com.meltavex.mimi.android.fragment;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ChatSettingActivity$GameListAdapter$ViewHolder {
	TextView sectionHeader;
	ImageView typeIcon;
	RelativeLayout container;
	TextView typeText;
	TextView questionText;
	TextView timerText;

	ChatSettingActivity$GameListAdapter$ViewHolder(
			ChatSettingActivity$GameListAdapter adapter) {
		super();
	}
}
