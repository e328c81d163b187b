/*
 * Custom header for the feed detail page that lays out, by hand, a square avatar and content area,
 * a left button, and either a right button or a progress spinner. A drag offset passed to
 * setDragOffset slides the square area upward in onLayout and darkens an overlay in step, up to
 * maxDragOffset. That maximum is a static value that HeaderCompat also reads. showTextContent and
 * showVoiceContent fill the content area and both end by loading the avatar. Children are bound in
 * onFinishInflate, so methods that touch child views need inflation to have finished.
 */
package com.meltavex.mimi.android.fragment.feed.detail;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.fragment.feed.SquareLayout;
import com.meltavex.mimi.android.fragment.feed.data.FeedUtils;
import com.meltavex.mimi.android.fragment.feed.voice.FeedVoiceView;
import com.meltavex.mimi.android.fragment.publish.SysFeedBgManager;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.img.recycling.LoadOptions;
import com.meltavex.mobile.android.img.recycling.RecyclingUtils$Scheme;
import com.meltavex.mobile.android.img.recycling.view.RoundedImageView;

/**
 * 自定义的复合型头部View
 *
 */
public class CommentFakeHeader extends ViewGroup {

    private ImageView leftButton;
    private ImageView rightButton;
    private RoundedImageView avatarView;
    private TextView contentText;
    private FeedVoiceView voiceView;

    private SquareLayout contentLayout;//content,即头像和文字等区域内容的父控件

    /**
     * clampOffset keeps this between 0 and maxDragOffset, and onLayout moves the content area up
     * by this many pixels.
     */
    private float dragOffset = 0;//监听首页拖动后的位置
    
  //左右按钮的边长
	private int buttonSize;
	//屏幕宽度
	private int screenWidth;
	
	private String headerText ="";
	//头像区域的最大偏移量
	public static float maxDragOffset;
	
	/**
	 * An ARGB value with alpha 0x80, which is white at about half opacity, used for the mention
	 * spans.
	 */
	private int highlightColor = 0x80FFFFFF;
	
	private ProgressBar loadingProgress;
	
	private View overlayView;
	
		/**
		 * A layout is requested because onLayout decides whether the right corner holds the button
		 * or the spinner; postInvalidate then schedules a redraw.
		 */
		public final void setShowProgress(boolean showProgress) {
			this.showProgress = showProgress;
			requestLayout();
			postInvalidate();
		}
		
		//当前是否需要显示progress
		private boolean showProgress = false;

	
	public CommentFakeHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		buttonSize = (int) getResources().getDimension(
				R.dimen.mimi_feed_detail_close_button_size);
		// This is half the width left after one button: a 1080px screen and a 120px button give
		// 480. The field is static, so the most recently constructed header sets it for every
		// reader, HeaderCompat included.
		maxDragOffset = (screenWidth - buttonSize) / 2f;
		
	}
	
	/**
	 * Limits the offset to the range 0 to maxDragOffset; with a maximum of 480, -20 becomes 0 and
	 * 600 becomes 480.
	 */
	private static float clampOffset(float offset){
		if(offset < 0)offset = 0;
		if(offset > maxDragOffset){offset = maxDragOffset;}
		return offset;
	}
	
	/**
	 * A null or empty url falls back to the built-in background drawable of that id (the feed's
	 * system background); both paths use the default head as stub and error image.
	 */
	private void loadAvatar(String url,int gender){
		if(!TextUtils.isEmpty(url)){
			LoadOptions options = new LoadOptions();
	        options.loadingResId = R.drawable.common_default_head;
	        options.failResId = R.drawable.common_default_head;
	        avatarView.loadImage(url,options,null);
		} else {
        	LoadOptions options ;
            // The gender picks a built-in background resource, and its id is wrapped as a
            // drawable-scheme string so the same loadImage call handles it like a url.
            int resourceId = SysFeedBgManager.getInstance().getBgRes(gender);
            
            options = new LoadOptions();
            options.loadingResId = R.drawable.common_default_head;
            options.failResId = R.drawable.common_default_head;
            
            this.avatarView.loadImage(
                    RecyclingUtils$Scheme.DRAWABLE.wrap(
                            String.valueOf(resourceId)), options, null);
        }
		
	}
	
	public final void setDragOffset(float offset){
		float oldOffset = dragOffset;
		dragOffset = clampOffset(offset);
		// Relayout is skipped only when the offset was already at the cap and stays there, because
		// further drags past the end change nothing.
		boolean needLayout = true;
		if(oldOffset==maxDragOffset&& dragOffset==maxDragOffset){
			needLayout = false;
		}
		
		// The overlay alpha grows linearly to 136 at the cap. A drag of 240 out of 480 gives alpha
		// 68, which is 0x44000000, a translucent black; shifting into the top byte leaves the RGB
		// part at zero.
		int alpha = (int) (dragOffset / maxDragOffset * 136f) <<24;
		int color = 0x00000000|alpha;
		
		overlayView.setBackgroundColor(color);
		
		if(needLayout){
			requestLayout();
		}
	}
	
	public final void showVoiceContent(int tlen,String avatar,int gender){
		contentText.setVisibility(View.VISIBLE);
		// The text view stays visible but is emptied, so no stale text from an earlier text post
		// shows next to the voice view.
		contentText.setText("");
		voiceView.setVisibility(View.VISIBLE);
		voiceView.setDuration(tlen);
		loadAvatar(avatar, gender);
	}
	public final void showTextContent(String content,String avatar,int gender) {
		contentText.setVisibility(View.VISIBLE);
		voiceView.setVisibility(View.GONE);
				
		headerText = content;
		String text = headerText;
		// getAtPositions maps each span start to its end, and each pair becomes a foreground span.
		// Spans are added only when at least one pair exists and the user is not logged in;
		// otherwise the raw text is set.
		SparseIntArray atPos = FeedUtils.getAtPositions(text);
		int count = atPos.size();
		if (count != 0 && !UserInfo.getInstance().isLogin() ) {
			SpannableString spanString = new SpannableString(text);

			for (int i = 0; i < count; i++) {
				int start = atPos.keyAt(i);
				int end = atPos.valueAt(i);
				ForegroundColorSpan span = new ForegroundColorSpan(
						highlightColor);
				spanString
						.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				contentText.setText(spanString);
			}
		} else {
			contentText.setText(text);
		}
		loadAvatar(avatar, gender);
	}
	
	public final FeedVoiceView getVoiceView(){
		return voiceView;
	}
	
	/**
	 * 获取页面拖拽位置的百分比，根据百分比，使avatorView缩放变化
	 */
	public final float getDragRatio(float offset){
		// The clamped offset divided by the cap, from 0 to 1; for example, 240 of 480 gives 0.5.
		return Math.abs(clampOffset(offset)/maxDragOffset);
	}
	
	/**
	 * After the normal pass draws the background and children, the content area is drawn once more
	 * on the same canvas, so it ends up over the other children.
	 */
	public void draw(Canvas canvas) {
		super.draw(canvas);
		//先画头像
		this.contentLayout.draw(canvas);
		
	};
	
	//leftbutton 点击事件
	public final void setLeftClickListener(android.view.View.OnClickListener l) {
		leftButton.setOnClickListener(l);
	}


	public final void setRightClickListener(android.view.View.OnClickListener l) {
		rightButton.setOnClickListener(l);
	}
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	};
	
	protected void onFinishInflate() {
		super.onFinishInflate();
		contentLayout = (SquareLayout) findViewById(R.id.header_layout);
		avatarView = (RoundedImageView) findViewById(R.id.header_avatar);
		contentText = (TextView) findViewById(R.id.header_content);
		voiceView =(FeedVoiceView) findViewById(R.id.feed_voice_view);
		leftButton = (ImageView) findViewById(R.id.actionbar_leftbutton);
		rightButton = (ImageView) findViewById(R.id.actionbar_rightbutton);
		overlayView = findViewById(R.id.header_background_overlay);
		loadingProgress = (ProgressBar) findViewById(R.id.actionbar_progress);
	};
	/**
	 * Positions are set directly rather than from layout params. The content square is screenWidth
	 * on each side with its top at -dragOffset, so an offset of 480 on a 1080px screen places it
	 * from -480 to 600.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int offsetY = (int) -dragOffset;//已经拖拽了多少
		contentLayout.layout(0, offsetY, screenWidth, offsetY + screenWidth);
		//左边的关闭按钮 布局
		leftButton.layout(0, 0, buttonSize, buttonSize);
		// Only one of the right button and the spinner gets the top-right square; the other is
		// laid out with zero size, so it takes no room and cannot be seen.
		if(showProgress){
			loadingProgress.layout(screenWidth-buttonSize, 0, screenWidth ,buttonSize);
			rightButton.layout(0, 0, 0 ,0 );
		}else{
			//右边的按钮放在右上角
		rightButton.layout(screenWidth - buttonSize, 0, screenWidth ,buttonSize );
			//把progress布局到看不到的地方去,处于隐藏的效果
			loadingProgress.layout(0, 0, 0 ,0);
		}
	};
	
	/**
	 * Children are measured with the header's own specs, and super.onMeasure sizes the header from
	 * those same specs; onLayout places the children at fixed coordinates and ignores their
	 * measured sizes.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//测量子控件
		   contentLayout.measure(widthMeasureSpec, heightMeasureSpec);
		  
		   rightButton.measure(widthMeasureSpec, heightMeasureSpec);
		   loadingProgress.measure(widthMeasureSpec, heightMeasureSpec);
		   super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	};
	
}
