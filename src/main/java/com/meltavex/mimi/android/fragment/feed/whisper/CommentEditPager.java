package com.meltavex.mimi.android.fragment.feed.whisper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the comment and whisper inputs; with paging off, swipes do not turn the page.
 */
public class CommentEditPager extends ViewPager {

	private boolean pagingEnabled = true;

	public CommentEditPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onTouchEvent(event);
	}
}
