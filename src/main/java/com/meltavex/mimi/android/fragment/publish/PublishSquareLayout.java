/*
 * A RelativeLayout that lets an optional GestureDetector see touches before its children, and that
 * measures itself square when it is taller than wide. A touch inside the excluded view's visible
 * rectangle goes straight to normal dispatch and skips the detector. Anywhere else the detector
 * goes first, and the children get the event only when the detector returns false.
 */
package com.meltavex.mimi.android.fragment.publish;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class PublishSquareLayout extends RelativeLayout {

	private GestureDetector gestureDetector;
	private View excludedView;
	
	public PublishSquareLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public PublishSquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PublishSquareLayout(Context context) {
		super(context);
	}

	public final void setGestureDetector(GestureDetector gd) {
		gestureDetector = gd;
	}

	public final void setExcludedView(View view) {
		this.excludedView = view;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean consumed = false;
		
		if(excludedView!=null){
			Rect rect = new Rect();
			excludedView.getGlobalVisibleRect(rect);
			// Raw event coordinates are tested against the excluded view's global visible rect,
			// not this layout's local coordinates.
			if(rect.contains((int)ev.getRawX(), (int)ev.getRawY())){
				consumed = super.dispatchTouchEvent(ev);
			}
			else {
				if(gestureDetector!=null){
					consumed = gestureDetector.onTouchEvent(ev);
				}
				if(!consumed){
					consumed = super.dispatchTouchEvent(ev);
				}
			}
		}else{
			if (gestureDetector != null) {
				consumed = gestureDetector.onTouchEvent(ev);
			}
			if (!consumed) {
				consumed = super.dispatchTouchEvent(ev);
			}
		}
		
		return consumed;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
	    
		// For example, at 720x1000 both dimensions get an EXACTLY spec of 720, so the layout
		// becomes 720x720. When width is at least height, the incoming specs pass through
		// unchanged.
		if (width < height) {
			setMeasuredDimension(width, height);
			
			// This reads back the width just set; super.onMeasure then replaces that provisional
			// measurement.
			final int len = getMeasuredWidth();
			final int spec = MeasureSpec.makeMeasureSpec(len, MeasureSpec.EXACTLY);
			super.onMeasure(spec,spec);
		}
		else{
			super.onMeasure(widthMeasureSpec,heightMeasureSpec);
		}
	}
}
