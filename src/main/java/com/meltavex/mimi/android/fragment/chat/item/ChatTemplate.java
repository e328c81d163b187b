package com.meltavex.mimi.android.fragment.chat.item;

public class ChatTemplate {
    public static int getLayoutId(int type) {
        // Types 1 to 3 each have their own layout; any other type, including 0, gets this default.
        int layoutId = 2130903125;
        switch (type) {
            case 1:
                layoutId = 2130903124;
                break;
            case 2:
                layoutId = 2130903126;
                break;
            case 3:
                layoutId = 2130903123;
                break;

        }
        return layoutId;
    }
}
