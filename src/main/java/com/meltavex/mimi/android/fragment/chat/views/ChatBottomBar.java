/*
 * Chat input bar that shows a voice button or a send button depending on whether the text field
 * holds anything. It forwards button clicks to listeners set from outside. Child views are found
 * and wired in onFinishInflate, so the bar must come from an inflated layout that contains the
 * voice, send, more and input ids. After that, text changes drive updateMode and clicks are routed
 * by view id.
 */
package com.meltavex.mimi.android.fragment.chat.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.meltavex.mimi.android.R;

/**
 * 聊天底下的可以直接输入的bar
 *
 */
public class ChatBottomBar extends RelativeLayout implements View.OnClickListener, TextWatcher {

    private EditText inputEdit;

    public ImageView voiceButton;

    private Button sendButton;

    public ImageView moreButton;

    private ChatBottomBar$ChatBarBtnClickListener voiceListener;

    private ChatBottomBar$ChatBarBtnClickListener sendListener;

    private ChatBottomBar$ChatBarBtnClickListener moreListener;

    /**
     * EditText输入框是不是空的，如果是空的，就显示语音按钮，不是空的就显示发送按钮
     */
    private boolean inputEmpty = true;

    /**
     * 当前 录音按钮模式
     */
    private int mode = 0;

    public ChatBottomBar(Context context) {
        super(context);
    }

    public ChatBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void afterTextChanged(Editable input) {
        // TextUtils.isEmpty checks length only, so text made of spaces counts as non-empty and
        // shows the send button. Typing "a" gives mode 1, and clearing it gives mode 0.
        inputEmpty = TextUtils.isEmpty(input.toString());
        if (inputEmpty) {
            updateMode(0);
        } else {
            updateMode(1);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onClick(View v) {

        // Each click goes to at most one listener, chosen by id. A click whose listener is not set
        // is dropped.
        if (v.getId() == R.id.chat_bar_voice) {
            if (voiceListener != null) {
                voiceListener.onButtonClick(v);
            }
        } else if (v.getId() == R.id.chat_bar_send) {
            if (sendListener != null) {
                sendListener.onButtonClick(v);
            }
        } else if (v.getId() == R.id.chat_bar_more) {
            if (moreListener != null) {
                moreListener.onButtonClick(v);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The lookups run here rather than in the constructors because child views exist only
        // after inflation finishes. A missing id would leave a null field and throw on
        // setOnClickListener.
        voiceButton = (ImageView) findViewById(R.id.chat_bar_voice);
        sendButton = (Button) findViewById(R.id.chat_bar_send);
        voiceButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        inputEdit = (EditText) findViewById(R.id.chat_bar_input);
        inputEdit.addTextChangedListener(this);

        moreButton = (ImageView) findViewById(R.id.chat_bar_more);
        moreButton.setOnClickListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    // 0：显示语音按钮，其他：显示发送按钮
    private void updateMode(int mod) {
        // Only afterTextChanged calls this, with 0 or 1. Any non-zero value shows the send button.
        mode = mod;
        if (mode == 0) {
            sendButton.setVisibility(View.GONE);
            voiceButton.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.VISIBLE);
            voiceButton.setVisibility(View.GONE);
        }
    }

    public final EditText getInputEdit() {
        return inputEdit;
    }

    public final void setVoiceListener(ChatBottomBar$ChatBarBtnClickListener l) {
        voiceListener = l;
    }

    public final void setSendListener(ChatBottomBar$ChatBarBtnClickListener l) {
        sendListener = l;
    }

    public final void setMoreListener(ChatBottomBar$ChatBarBtnClickListener l) {
        moreListener = l;
    }
}
