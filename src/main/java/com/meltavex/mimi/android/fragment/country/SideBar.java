/*
 * Draws a vertical strip of "#" and A–Z and turns touches on it into letter callbacks.
 * dispatchTouchEvent maps the touch height to one of 27 equal bands, reports each newly entered
 * band to the listener, shows it in the optional overlay and stores it in lastIndex. onDraw uses
 * lastIndex to highlight that entry, and lifting the finger clears the highlight and hides the
 * overlay.
 */
package com.meltavex.mimi.android.fragment.country;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.meltavex.mimi.android.R;

public class SideBar extends View {
	private OnTouchingLetterChangedListener listener;
	private static String[] sections = { "#", "A", "B", "C", "D", "E", "F",
		"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
		"S", "T", "U", "V", "W", "X", "Y", "Z" };
	private int lastIndex = -1;
	private TextView overlay;
	private Paint paint = new Paint();
	private Context context;

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context) {
		super(context);
	}
	public final void setOnTouchingLetterChangedListener( 
			OnTouchingLetterChangedListener listener) { 
		this.listener = listener; 
	}
	public final void setOverlayView(TextView overlay){
		this.overlay=overlay;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float y = event.getY();
		int oldLast = lastIndex;
		OnTouchingLetterChangedListener listener=this.listener;
		// Band index from the touch height. For example, y = 100 on a 540-pixel view gives
		// (int)(100 / 540 * 27) = 5, which is "E". Touches below the view give 27 or more and are
		// ignored.
		final int c = (int) (y / getHeight() * sections.length);

		switch (action) {
		case MotionEvent.ACTION_UP:
			setBackgroundDrawable(new ColorDrawable(0x00000000));
			// Resetting to -1 lets the same letter fire again on the next touch.
			lastIndex = -1;
			invalidate();
			if (overlay != null) {
				overlay.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			// Only a change of band notifies, so moving within one letter sends a single callback.
			if (oldLast != c) {
				if (c >= 0 && c < sections.length) {
					if (listener != null) {
						listener.onTouchingLetter(sections[c]);
					}
					if (overlay != null) {
						overlay.setText(sections[c]);
						overlay.setVisibility(View.VISIBLE);
					}
					lastIndex = c;
					invalidate();
				}
			}
			break;
		}
		// Consuming every event keeps the move and up events coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		context=getContext();
		final int viewHeight = getHeight();
		final int viewWidth = getWidth();
	
		final int unitHeight = viewHeight / sections.length;
	
		for (int i = 0; i < sections.length; i++) {
		paint.setColor(getResources().getColor(R.color.sidebarColor));
	
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setAntiAlias(true);
		// 15 density-independent pixels, truncated to whole pixels; density 2 gives (int)(30.5) =
		// 30.
		final int offset = (int) (15*(context.getResources().getDisplayMetrics().density)+0.5f);
		paint.setTextSize(offset);
		if (i == lastIndex) {
		paint.setColor(Color.parseColor("#3399ff"));
		paint.setFakeBoldText(true);
		}
		final float x = viewWidth / 2 - paint.measureText(sections[i]) / 2;
		// Places the text baseline at the bottom of band i.
		final float y = unitHeight * i + unitHeight;
		canvas.drawText(sections[i], x, y, paint);
		// Clearing the highlight colour and fake bold here ensures that only the touched entry is
		// drawn that way.
		paint.reset();
		}
	
		}


	public interface OnTouchingLetterChangedListener {
		void onTouchingLetter(String letter);
	}

}
