/*
 * A push-to-talk button that reports press and release to a listener and swaps its label and
 * background between a held look and a resting look. Pressing calls onRecordStart and shows the
 * release prompt. Lifting the finger or a cancelled gesture calls onRecordEnd and restores the
 * hold prompt. Every event is still passed on to Button.
 */
package com.meltavex.mimi.android.fragment.publish;

import com.meltavex.mimi.android.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class TouchingRecordButton extends Button {
    /**
     * Optional; if it is null the button still changes look on touch but reports nothing.
     */
    private OnTouchRecordListener onTouchRecordListener;
    private boolean cancelled = false;

    public final void setOnTouchRecordListener(OnTouchRecordListener listener) {
        this.onTouchRecordListener = listener;
    }

    public TouchingRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public TouchingRecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public TouchingRecordButton(Context context) {
        super(context);

        init();
    }

    /**
     * Shared by all three constructors, so every instance starts in the resting look.
     */
    private void init() {
        this.setText(R.string.record_hold_to_talk);
        this.setBackgroundResource(R.drawable.record_button_bg_normal);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            cancelled = false;
            if (onTouchRecordListener != null) {
                onTouchRecordListener.onRecordStart();
            }
            this.setText(R.string.record_release_to_end);
            this.setBackgroundResource(R.drawable.record_button_bg_pressed);
            break;

        // ACTION_CANCEL shares this branch, so a gesture taken over by a parent view still ends
        // the recording and resets the look.
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (onTouchRecordListener != null) {
                onTouchRecordListener.onRecordEnd();
            }
            this.setText(R.string.record_hold_to_talk);
            this.setBackgroundResource(R.drawable.record_button_bg_normal);
            break;

        default:
            break;
        }

        // Button is clickable, so super consumes the down event, and the up or cancel of the same
        // gesture then reaches this method.
        return super.onTouchEvent(event);
    }

    /**
     * The listener for record button touching.
     */
    public interface OnTouchRecordListener {
        void onRecordStart();
        void onRecordEnd();
    }
}
