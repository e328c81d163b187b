/*
 * Finds and keeps the two text views of a tip row, looked up by id under the given root.
 */
package com.meltavex.mimi.android.fragment.chat.item;

import android.view.View;
import android.widget.TextView;
import com.meltavex.mimi.android.R;

public class ChatTipHolder {
    public TextView messageText;
    public TextView tipText;

    public final void bindViews(View root) {
        tipText = (TextView) root.findViewById(R.id.chat_tip_text);
        messageText = (TextView) root.findViewById(R.id.time_book_list_item);
    }
}
