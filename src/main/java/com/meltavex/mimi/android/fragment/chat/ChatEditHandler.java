/*
 * Edits a chat input box so that emotion spans stay intact. The constructor registers the handler
 * as the box's text watcher, but its callbacks do nothing, so the work happens in two methods that
 * change the text directly. appendText rebuilds the whole content with emotion spans and puts the
 * caret at the end. deleteBeforeCursor acts as a backspace that removes a whole emotion token when
 * one ends exactly at the caret.
 */
package com.meltavex.mimi.android.fragment.chat;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.widget.EditText;

import com.meltavex.mimi.android.emotion.EmotionParseUtil;

import java.util.regex.Matcher;

public class ChatEditHandler implements TextWatcher {
    private EditText editText;
    
    public ChatEditHandler(EditText editText) {
        this.editText = editText;
        this.editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }

    @Override
    public void afterTextChanged(Editable s) {
        
    }
    
    public final void appendText(String textToAppend) {
        // The current text is trimmed first, so leading and trailing spaces are dropped on every
        // append.
        String text = editText.getText().toString().trim();
        
        text = text + textToAppend;
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        EmotionParseUtil.addEmotionSpans(editText.getContext(), ssb, -1);
        
        editText.setText(ssb);
        // setText resets the selection, so the caret is moved to the end afterwards.
        editText.setSelection(text.length());
    }
    
    public final void deleteBeforeCursor() {
        String s = editText.getText().toString();
        if (s == null || s.length() == 0) {
            return;
        }
        int cursor = editText.getSelectionEnd();
        if (cursor == 0) {
            return;
        }
     
        Editable edit = editText.getEditableText();

        // 首先判断上次输入的是否是表情
        s = s.substring(0, cursor);
        
        int beginposition = 0;
        int endposition = 0;
        
        // Each find overwrites the positions, so after the loop they hold the last emotion match
        // before the caret, or stay 0 when there is none. Example: with matches at 0..4 and 6..10
        // and the caret at 10, range 6..10 is deleted in one step; with the caret at 11, only the
        // character at index 10 is removed.
        Matcher m = EmotionParseUtil.EMOTION_PATTERN.matcher(s);
        // remember the last emotion match
        while (m.find()) {
            String match = m.group();
            if (match.contains(match)) {
                beginposition = m.start();
                endposition = m.end();
            }
        }    
        
        if (endposition == cursor) {
            if (beginposition >= 0) {
                // delete the whole emotion right before the cursor
                edit.delete(beginposition, cursor);
            }
        } else {
            // delete a single character
            edit.delete(cursor - 1, cursor);
        }
    }    
}
