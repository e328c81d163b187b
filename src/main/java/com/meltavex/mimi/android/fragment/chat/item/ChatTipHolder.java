package com.meltavex.mimi.android.fragment.chat.item;

import android.view.View;
import android.widget.TextView;

public class ChatTipHolder {
    public TextView messageText;
    public TextView tipText;

    public final void bindViews(View root) {
        tipText = (TextView) root.findViewById(2131296598);
        // Uses the same view id as ChatTextHolder.messageText.
        messageText = (TextView) root.findViewById(2131296587);
    }
}
