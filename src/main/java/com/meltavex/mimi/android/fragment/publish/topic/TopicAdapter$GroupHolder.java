/*
 * Caches a group row's icon and title views so that a recycled row skips findViewById.
 */
package com.meltavex.mimi.android.fragment.publish.topic;

import android.widget.ImageView;
import android.widget.TextView;

public class TopicAdapter$GroupHolder
{
    public ImageView icon;
    public TextView title;

    public TopicAdapter$GroupHolder(final TopicAdapter adapter) {
    }
}
