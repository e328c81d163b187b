/*
 * Holds the child views of one session list row, found once when the row is inflated and kept as
 * its tag, so a recycled row can be rebound without looking its views up again.
 */
package com.meltavex.mimi.android.fragment.chat;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.mobile.android.img.recycling.view.RoundedImageView;

class SessionListAdapter$ViewHolder{
    RelativeLayout itemLayout;

    RoundedImageView avatarImage;
    RoundedImageView badgeImage;
    TextView nameText;
    TextView unreadBadgeText;
    TextView subText;
    TextView topTimeText;
    TextView bottomTimeText;
    TextView draftText;

    RoundedImageView thumbnailImage;
    TextView summaryText;

    TextView durationText;
    View voiceIcon;

    View dividerLine;
    View bottomLine;
}
