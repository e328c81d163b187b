/*
 * Text view whose measured height is forced to either a fixed spacing or zero, while its width
 * follows the parent's measure spec.
 */
package com.meltavex.mimi.android.fragment.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meltavex.mimi.android.R;

public class FeedCommentEmptyText extends TextView {

	/**
	 * Only whether this is positive matters. Any positive value makes onMeasure use the dimension
	 * resource as the height, and zero collapses the view.
	 */
	private int spacing = 60;
	
	public FeedCommentEmptyText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 禁用间隔
	 */
	public final void disableSpacing() {
		spacing = 0;
	}
	
	/**
	 * 启用间隔
	 */
	public final void enableSpacing() {
		spacing = 60;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// 获取宽和高
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		int childWidthSize = getMeasuredWidth();
		
		// 设置间隔
		int spacing = this.spacing > 0 ? (int)getResources().getDimension(R.dimen.feed_empty_comment_spacing) : 0;
		// The height spec is EXACTLY that size, so the text's own height is ignored. A change of
		// spacing shows only at the next measure pass.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(spacing, MeasureSpec.EXACTLY);
		
		// 重新计算
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
				MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
