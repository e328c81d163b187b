/*
 * Maps a row type code to a layout: 1 gives image, 2 gives tip and 3 gives gif. Any other value,
 * such as 0 or -1, falls back to the text layout.
 */
package com.meltavex.mimi.android.fragment.chat.item;

import com.meltavex.mimi.android.R;

public class ChatTemplate {
    public static int getLayoutId(int type) {
        int layoutId = R.layout.chat_item_text;
        switch (type) {
            case 1:
                layoutId = R.layout.chat_item_image;
                break;
            case 2:
                layoutId = R.layout.chat_item_tip;
                break;
            case 3:
                layoutId = R.layout.chat_item_gif;
                break;

        }
        return layoutId;
    }
}
