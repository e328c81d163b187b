/*
 * Caches the header, content and check box views of one invite row; InviteTopicAdapter stores it
 * as the row view's tag.
 */
package com.meltavex.mimi.android.fragment.publish.topic;

import android.widget.CheckBox;
import android.widget.TextView;

public class InviteTopicAdapter$InviteTopicHodler {
    public TextView headerText;
    public TextView contentText;
    public CheckBox checkBox;
}
