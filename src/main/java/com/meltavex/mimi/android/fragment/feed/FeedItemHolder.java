/*
 * Caches the child views of a feed list row so binding code can reach them through public fields.
 * Each find method fills the fields for one row layout variant from the same convertView;
 * container, avatar and contentView are set by every variant, while fields a variant does not look
 * up keep their earlier values, which on a new holder are null. A holder needs one find method
 * called on it before binding reads its fields.
 */
package com.meltavex.mimi.android.fragment.feed;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.fragment.feed.voice.FeedVoiceProgress;
import com.meltavex.mimi.android.fragment.feed.voice.FeedVoiceView;
import com.meltavex.mobile.android.img.recycling.view.RoundedImageView;

public class FeedItemHolder
{
    public View contentView;
    /**
     * Cast to SquareLayout at lookup, so every row layout must use that type at feed_container.
     */
    public SquareLayout container;
    public TextView timeView;
    public TextView nameView;

    public RoundedImageView avatar;
    public LinearLayout headerLayout;
    public ImageView badgeIcon;
    public ImageView photoIcon;

    public TextView likeCountView;
    public TextView commentCountView;
    public TextView shareCountView;

    /**
     * Voice fields are filled only by findVoiceViews.
     */
    public FeedVoiceProgress voiceProgress;
    public LinearLayout voiceLayout;
    public ImageView likeIcon;
    public ImageView voiceIcon;
    public TextView voiceDurationText;
    public FeedVoiceView voiceView;

    // Photo
    public ImageView shareIcon;
    public ImageView commentIcon;
    /**
     * feedCountText and the cover icons and action layout are found only by findPhotoViews.
     */
    public TextView feedCountText;
    public LinearLayout actionLayout;
    public TextView actionText;

    // Action
    public TextView statusText;
    public TextView hintText;

    public Button actionButton;

    /**
     * Fills the header fields: badge and name. Each cast assumes the view under that id has the
     * cast type; an id absent from the layout leaves the field null rather than failing.
     */
    public final void findBaseViews(View convertView)
    {
        container = (SquareLayout) convertView.findViewById(R.id.feed_container);
        avatar = (RoundedImageView) convertView.findViewById(R.id.feed_avatar);
        contentView = convertView.findViewById(R.id.feed_view_content);

        headerLayout = (LinearLayout) convertView.findViewById(R.id.feed_header_layout);
        badgeIcon = (ImageView) convertView.findViewById(R.id.feed_badge_icon);
        convertView.findViewById(R.id.feed_extra_view);
        nameView = (TextView) convertView.findViewById(R.id.feed_name);
    }

    /**
     * Photo rows add the time, the like, comment and share counts, and the cover overlay: count
     * text, comment and share icons, and the action layout with its text.
     */
    public final void findPhotoViews(View convertView)
    {
        container = (SquareLayout) convertView.findViewById(R.id.feed_container);
        avatar = (RoundedImageView) convertView.findViewById(R.id.feed_avatar);
        contentView = convertView.findViewById(R.id.feed_view_content);
        timeView = (TextView) convertView.findViewById(R.id.feed_time);
        photoIcon = (ImageView) convertView.findViewById(R.id.feed_photo_icon);
        nameView = (TextView) convertView.findViewById(R.id.feed_name);

        likeCountView = (TextView) convertView.findViewById(R.id.feed_like_count);
        commentCountView = (TextView) convertView.findViewById(R.id.feed_comment_count);
        shareCountView = (TextView) convertView.findViewById(R.id.feed_share_count);

        likeIcon = (ImageView) convertView.findViewById(R.id.feed_counts_like_icon);
        feedCountText = (TextView) convertView.findViewById(R.id.feed_cover_counts);
        commentIcon = (ImageView) convertView.findViewById(R.id.feed_cover_comment_icon);
        shareIcon = (ImageView) convertView.findViewById(R.id.feed_cover_share_icon);
        actionLayout = (LinearLayout) convertView.findViewById(R.id.feed_cover_action_counts_layout);
        actionText = (TextView) convertView.findViewById(R.id.feed_cover_action_text);
    }

    /**
     * Voice rows share the time, name and count fields with photo rows and add the progress view,
     * the voice view and the cover duration layout with its icon and text.
     */
    public final void findVoiceViews(View convertView)
    {
        container = (SquareLayout) convertView.findViewById(R.id.feed_container);
        avatar = (RoundedImageView) convertView.findViewById(R.id.feed_avatar);
        contentView = convertView.findViewById(R.id.feed_view_content);
        timeView = (TextView) convertView.findViewById(R.id.feed_time);
        photoIcon = (ImageView) convertView.findViewById(R.id.feed_photo_icon);
        nameView = (TextView) convertView.findViewById(R.id.feed_name);

        likeCountView = (TextView) convertView.findViewById(R.id.feed_like_count);
        commentCountView = (TextView) convertView.findViewById(R.id.feed_comment_count);
        shareCountView = (TextView) convertView.findViewById(R.id.feed_share_count);

        voiceProgress = (FeedVoiceProgress) convertView.findViewById(R.id.feed_voice_progress);
        voiceView = (FeedVoiceView) convertView.findViewById(R.id.feed_voice_view);
        likeIcon = (ImageView) convertView.findViewById(R.id.feed_counts_like_icon);
        voiceLayout = (LinearLayout) convertView.findViewById(R.id.feed_cover_voice_counts_layout);
        voiceIcon = (ImageView) convertView.findViewById(R.id.feed_cover_voice_counts_icon);
        voiceDurationText = (TextView) convertView.findViewById(R.id.feed_cover_voice_counts);

    }

    /**
     * Action rows add the badge, a status line, a hint line and a button; no time or count fields
     * are set.
     */
    public final void findActionViews(View convertView)
    {
        container = (SquareLayout) convertView.findViewById(R.id.feed_container);
        avatar = (RoundedImageView) convertView.findViewById(R.id.feed_avatar);
        contentView = convertView.findViewById(R.id.feed_view_content);

        badgeIcon = (ImageView) convertView.findViewById(R.id.feed_badge_icon);
        statusText = (TextView) convertView.findViewById(R.id.feed_status);
        hintText = (TextView) convertView.findViewById(R.id.feed_hint);
        actionButton = (Button) convertView.findViewById(R.id.feed_action_button);
    }

}
