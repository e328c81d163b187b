package com.meltavex.mimi.android.fragment.chat.views;

import android.view.View;

/**
 * ChatBar上button的点击事件监听器
 */
public interface ChatBottomBar$ChatBarBtnClickListener {
    /**
     * 点击事件处理事件
     */
    void onButtonClick(View v);
}
