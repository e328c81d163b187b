/*
 * Relative layout that guesses keyboard visibility from changes in its own height and reports them
 * to a callback. It acts only when its context is an Activity and a callback is set.
 */
package com.meltavex.mimi.android.fragment.feed;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.widget.RelativeLayout;

public class KBSpcetorRelativeLayout extends RelativeLayout {


	private KBSpcetorRelativeLayout$OnSizeChangedCallback sizeChangedCallback;


	public KBSpcetorRelativeLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}


	public final void setOnSizeChangedCallback(final KBSpcetorRelativeLayout$OnSizeChangedCallback callback) {
		this.sizeChangedCallback = callback;
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (getContext() instanceof Activity && sizeChangedCallback != null) {
			Display display = ((Activity) getContext()).getWindowManager()
					.getDefaultDisplay();

			// In landscape, every size change is reported as the keyboard being hidden, whatever
			// the heights are.
			if (display.getWidth() > display.getHeight()) {
				sizeChangedCallback.onKeyboardHidden();
			} else if (Math.abs(h - oldh) >= (int) (TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					50f, getContext().getResources().getDisplayMetrics()))) {
				// The threshold is 50 dp, for example 150 px at density 3.0. A drop from 1800 to
				// 1200 reports the keyboard shown, and changes smaller than the threshold report
				// nothing.
				if (h < oldh) {
					sizeChangedCallback.onKeyboardShown();
				} else {
					sizeChangedCallback.onKeyboardHidden();
				}
			}
		}
	}
}
