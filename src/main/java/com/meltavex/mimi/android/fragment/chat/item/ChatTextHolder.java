/*
 * Caches the views of a text row and switches between two groups of them: the failed group and the
 * time/sending group, shown one at a time.
 */
package com.meltavex.mimi.android.fragment.chat.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.meltavex.mimi.android.R;

public class ChatTextHolder {
    public ImageView failedIcon;
    public TextView failedText;
    public ImageView sendingIcon;
    public ProgressBar sendingProgress;
    public ProgressBar failedProgress;
    public TextView messageText;
    public TextView timeText;

    /**
     * Must run before setFailedState, which uses every field without a null check. Each view is
     * found by id under root.
     */
    public final void bindViews(View root) {
        messageText = (TextView) root.findViewById(R.id.time_book_list_item);
        timeText = (TextView) root.findViewById(R.id.left_chat_text_item);
        failedText = (TextView) root.findViewById(R.id.right_chat_text_item);
        sendingProgress = (ProgressBar) root.findViewById(R.id.left_progress_item);
        failedProgress = (ProgressBar) root.findViewById(R.id.right_progress_item);
        sendingIcon = (ImageView) root.findViewById(R.id.left_fail_icon_item);
        failedIcon = (ImageView) root.findViewById(R.id.right_fail_icon_item);

    }

    /**
     * 设置失败时的样式
     *
     * @param failed true 显示失败样式，false 恢复
     */
    public final void setFailedState(boolean failed) {
        // When failed is true, timeText, sendingProgress and sendingIcon are hidden and
        // failedText, failedProgress and failedIcon are shown. False does the exact reverse, so
        // after a call the two groups are never visible together.
        if (failed) {
            timeText.setVisibility(View.GONE);
            sendingProgress.setVisibility(View.GONE);
            sendingIcon.setVisibility(View.GONE);
            failedText.setVisibility(View.VISIBLE);
            failedProgress.setVisibility(View.VISIBLE);
            failedIcon.setVisibility(View.VISIBLE);
        } else {

            failedText.setVisibility(View.GONE);
            failedProgress.setVisibility(View.GONE);
            failedIcon.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
            sendingProgress.setVisibility(View.VISIBLE);
            sendingIcon.setVisibility(View.VISIBLE);
        }
    }
}
