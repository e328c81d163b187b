/*
 * Caches one topic child row's views in that row's tag, so getChildView can refill a recycled row
 * without findViewById.
 */
package com.meltavex.mimi.android.fragment.publish.topic;

import android.widget.CheckBox;
import android.widget.TextView;

import com.meltavex.mobile.android.img.recycling.view.RoundedImageView;

public class TopicAdapter$ItemHolder
{
    public CheckBox checkBox;
    public TextView countView;
    public TextView extraView;
    public RoundedImageView avatar;
    public TextView nameView;

    public TopicAdapter$ItemHolder(final TopicAdapter adapter) {
    }
}
