/*
 * Page listener for the two-page input pager, where page 0 is the comment input and any other page
 * is the reply input. Each selection focuses that page's input and enables send only when its
 * trimmed text is non-blank, passing the opposite flag to setSendTextColor.
 */
package com.meltavex.mimi.android.fragment;

import android.support.v4.view.ViewPager;
import android.widget.EditText;

class FeedCommentFragment$7 implements ViewPager.OnPageChangeListener {
    private FeedCommentFragment owner;

    FeedCommentFragment$7(FeedCommentFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        EditText currentEdit;
        if(position == 0) {
            currentEdit = owner.commentInput;
        } else {
            currentEdit = owner.replyInput;
        }

        currentEdit.requestFocus();
        boolean canSend = currentEdit.getText().toString().trim().length() > 0;

        owner.sendButton.setEnabled(canSend);
        owner.setSendTextColor(!canSend);
    }
}
