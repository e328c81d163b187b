/*
 * Callback for the startAnonyChat call made in sendInvite. On failure it only closes the progress
 * dialog; on success it posts InviteTopicFragment$3$1 through the AppInfo handler, which closes
 * the dialog and navigates.
 */
package com.meltavex.mimi.android.fragment.publish.topic;

import com.meltavex.mimi.android.talk.chat.ChatSessionManager$IAnonyChatResponse;
import com.meltavex.mobile.android.utils.AppInfo;

class InviteTopicFragment$3 implements ChatSessionManager$IAnonyChatResponse
{
    final InviteTopicFragment fragment;
    
    InviteTopicFragment$3(final InviteTopicFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onChatFailed() {
        this.fragment.progressDialog.dismiss();
    }
    
    @Override
    public final void onChatStarted() {
        AppInfo.getHandler().post(new InviteTopicFragment$3$1(this));
    }
}
