/*
 * Click handler for the Next menu button. It shows the progress dialog and sends the invite only
 * when topic is non-empty, and a null topic counts as empty. The dialog stays open until the chat
 * callback closes it.
 */
package com.meltavex.mimi.android.fragment.publish.topic;

import android.text.TextUtils;
import android.view.View;

class InviteTopicFragment$4 implements View.OnClickListener
{
    private InviteTopicFragment comment;
    
    InviteTopicFragment$4(final InviteTopicFragment comment) {
        super();
        this.comment = comment;
    }
    
    @Override
    public void onClick(final View view) {
        if (!TextUtils.isEmpty(this.comment.topic)) {
            this.comment.progressDialog.setMessage("\u6b63\u5728\u53d1\u9001,\u8bf7\u7a0d\u540e...");
            this.comment.progressDialog.show();
            InviteTopicFragment.sendInvite(this.comment);
        }
    }
}
