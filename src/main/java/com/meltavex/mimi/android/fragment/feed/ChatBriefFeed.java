/*
 * Binds one brief chat feed item: a rounded avatar image, a title line and a duration badge, all
 * found by id once the layout finishes inflating. bindVoice and bindText share one image rule: a
 * non-empty album URL is loaded with the sized shared options, otherwise a local drawable chosen
 * from SysFeedBgManager by voice position is loaded. Voice binding clears the title and shows the
 * duration; text binding shows the content and hides the duration.
 */
package com.meltavex.mimi.android.fragment.feed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.fragment.publish.SysFeedBgManager;
import com.meltavex.mobile.android.img.recycling.LoadOptions;
import com.meltavex.mobile.android.img.recycling.RecyclingUtils$Scheme;
import com.meltavex.mobile.android.img.recycling.view.RoundedImageView;

public class ChatBriefFeed extends RelativeLayout
{
    private RoundedImageView avatarView;
    private TextView titleView;
    private View durationContainer;
    private TextView durationText;

    /**
     * Shared options for remote avatar loads, sized square in the constructor so decoded images
     * match the icon dimension; both placeholders use the default head drawable.
     */
    private LoadOptions loadOptions = new LoadOptions();

    public ChatBriefFeed(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        int width = (int) getResources().getDimension(R.dimen.feed_item_friend_brief_icon_size);
        loadOptions.setSize(width, width);
        loadOptions.loadingResId = R.drawable.common_default_head;
        loadOptions.failResId = R.drawable.common_default_head;
    }

    /**
     * Must run after onFinishInflate, since the view fields are null until then. A duration of 12
     * renders as "12s".
     */
    public final void bindVoice(String album300, int duration, int voicePosition)
    {
        if (!TextUtils.isEmpty(album300))
        {
            avatarView.loadImage(album300, loadOptions, null);
            titleView.setText("");
            durationContainer.setVisibility(View.VISIBLE);
            durationText.setText(duration + "s");
        }
        else
        {
            // A voicePosition of -1 replaces the manager's background with the default head; the
            // resource id is wrapped in the drawable scheme and loaded with fresh, unsized options
            // rather than the sized shared ones.
            int resourceId = SysFeedBgManager.getInstance().getBgRes(voicePosition);
            resourceId = voicePosition == -1 ? R.drawable.common_default_head : resourceId;

            LoadOptions options = new LoadOptions();
            options.loadingResId = R.drawable.common_default_head;
            options.failResId = R.drawable.common_default_head;

            avatarView.loadImage(RecyclingUtils$Scheme.DRAWABLE.wrap(String.valueOf(resourceId)), options, null);
            titleView.setText("");
            durationContainer.setVisibility(View.VISIBLE);
            durationText.setText(duration + "s");
        }
    }

    public final void bindText(String album300, String content, int voicePosition)
    {
        if (!TextUtils.isEmpty(album300))
        {
            avatarView.loadImage(album300, loadOptions, null);
            titleView.setText(content);
            durationContainer.setVisibility(View.GONE);
        }
        else
        {
            int resourceId = SysFeedBgManager.getInstance().getBgRes(voicePosition);
            resourceId = voicePosition == -1 ? R.drawable.common_default_head : resourceId;
            
            LoadOptions options = new LoadOptions();
            options.loadingResId = R.drawable.common_default_head;
            options.failResId = R.drawable.common_default_head;

            avatarView.loadImage(RecyclingUtils$Scheme.DRAWABLE.wrap(String.valueOf(resourceId)), options, null);
            titleView.setText(content);
            durationContainer.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        avatarView = (RoundedImageView) findViewById(R.id.feed_chat_brief_avatar);
        titleView = (TextView) findViewById(R.id.feed_chat_brief_title);
        durationContainer = findViewById(R.id.feed_chat_brief_duration_container);
        durationText = (TextView) findViewById(R.id.feed_chat_brief_duration);
    }

}
