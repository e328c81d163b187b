/*
 * Placeholder layout for when there is no data. At construction it sizes itself to the full screen
 * width and to the screen height left after the status bar and action bar. After inflation it
 * looks up its text view so callers can set the message.
 */
package com.meltavex.mimi.android.fragment.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.mimi.android.R;

public class FeedNoneDataView extends RelativeLayout {
	
	private TextView textView;
	
	private int viewHeight;
	
	private int viewWidth;
	
	public FeedNoneDataView(
			final Context context, 
			final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public FeedNoneDataView(
			final Context context, 
			final AttributeSet attrs, 
			final int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		
	}

	/**
	 * 按屏幕大小减去状态栏和ActionBar高度设置布局参数
	 */
	private void init(final Context context) {
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		
		// 状态栏高度
		int statusBarHeight = 0;
		// getIdentifier returns 0 when the system dimension is missing, and the status bar then
		// counts as zero height.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
        	statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        
        // ActionBar高度
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true);
        int actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
		
		viewWidth = screenWidth;
		// For example, a 1920-pixel-tall screen with a 72-pixel status bar and a 168-pixel action
		// bar gives 1680.
		viewHeight = screenHeight - statusBarHeight - actionBarHeight;
		
		this.setLayoutParams(new RelativeLayout.LayoutParams(
				viewWidth, viewHeight));
	}

	/**
	 * onFinishInflate 方法中初始化组件
	 */
	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();
		
		// findViewById
		textView = (TextView)findViewById(R.id.news_none_textview);
		return;
	}
	
	/**
	 * 设置没数据时的文字提示
	 */
	public final void setEmptyText(String text) {
		
		// textView is assigned in onFinishInflate, so this must only be called after the view has
		// been inflated.
		textView.setText(text);
	}
}
