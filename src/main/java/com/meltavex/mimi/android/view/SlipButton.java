/*
 * Draws a two-state switch from bitmaps and changes that state from touch events on the view
 * itself. init decodes the bitmaps and fixes the end rectangles and the drag threshold. onTouch
 * updates checked, dragging, moved and thumbX for each step of a gesture and asks for a redraw.
 * onDraw turns those shared fields into a knob position, so the knob follows the finger only while
 * dragging is true.
 */
package com.meltavex.mimi.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.meltavex.mimi.android.R;

public final class SlipButton extends View implements View.OnTouchListener {
	private Context mContext;
	private Resources mResources;
	private boolean checked;// 是否选中
	private boolean dragging;// 是否正在拖动
	/**
	 * Resting knob positions: offRect starts at x 0 and onRect ends flush with the background's
	 * right edge; onDraw reads only their left edges.
	 */
	private Rect onRect, offRect;
	private Bitmap background, backgroundOn, slider, thumb, sliderPressed,
			sliderNormal, thumbPressed, thumbNormal;
	private float thumbX;// 当前按钮距离左边边界的距离
	private float downX;// 按钮按下时距离左边边界的距离
	private boolean moved;// 是否移动过
	private int backgroundOffRes = R.drawable.switch_bg_off, backgroundOnRes = R.drawable.switch_bg_on,
			thumbNormalRes = R.drawable.switch_thumb, thumbPressedRes = R.drawable.switch_thumb,
			sliderNormalRes = R.drawable.switch_thumb, sliderPressedRes = R.drawable.switch_thumb;
	/**
	 * A move must exceed this many pixels to count as a drag, e.g. 10 px for a 200 px background;
	 * below 20 px the integer division gives 0, so any move counts.
	 */
	private int touchSlop;
	/**
	 * Screen width in pixels, read only by the fallback branch of onTouch.
	 */
	private int screenWidth;

	/**
	 * 状态监听器接口
	 */
	public interface OnChangedListener {
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public SlipButton(Context context) {
		super(context);
		mContext = context;
		mResources = getResources();
		init();
	}

	/**
	 * 
	 * @param context
	 * @param attrs
	 */
	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mResources = getResources();
		init();
	}

	private void init() {
		// 载入图片资源
		background = BitmapFactory.decodeResource(mResources,
				backgroundOffRes);
		backgroundOn = BitmapFactory.decodeResource(mResources,
				backgroundOnRes);

		thumbNormal = BitmapFactory.decodeResource(mResources, thumbNormalRes);
		thumbPressed = BitmapFactory
				.decodeResource(mResources, thumbPressedRes);

		sliderNormal = BitmapFactory
				.decodeResource(mResources, sliderNormalRes);
		sliderPressed = BitmapFactory.decodeResource(mResources,
				sliderPressedRes);

		// 默认设置为关闭效果
		thumb = thumbNormal;
		slider = sliderNormal;

		// The bitmaps are decoded first because the rectangles take their sizes from them.
		offRect = new Rect(0, 0, thumb.getWidth(), thumb.getHeight()); // 关闭区域
		onRect = new Rect(background.getWidth() - slider.getWidth(), 0,
				background.getWidth(), slider.getHeight()); // 打开区域

		this.setOnTouchListener(this);
		// 距离只有background宽度的1/20就算是move事件
		touchSlop = (background.getWidth() / 20);

		screenWidth = mContext.getApplicationContext().getResources()
				.getDisplayMetrics().widthPixels;
	}

	/**
	 * 强制设置按钮状态，只会刷新界面
	 * 
	 * @param checked
	 */
	public void setChecked(boolean checked) {

		// onDraw replaces thumbX whenever no drag is in progress, so the knob is drawn from onRect
		// or offRect.
		this.checked = checked;
		if (this.checked) {
			thumbX = background.getWidth();
		} else {
			thumbX = 0;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 画图片要使用matrix
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float layoutX; // 滑块的左边位置

		// While dragging, the knob is centred on the finger: with an 80 px thumb and thumbX 150,
		// layoutX is 150 - 40 = 110.
		if (dragging) {
			// 正在滑动
			if (thumbX >= background.getWidth())
				layoutX = background.getWidth() - thumb.getWidth() / 2;
			else
				layoutX = thumbX - thumb.getWidth() / 2;
		} else {
			// 停止滑动
			if (checked) {
				layoutX = onRect.left;
				thumbX = layoutX;
			} else {
				layoutX = offRect.left;
				thumbX = layoutX;
			}
		}

		// Keeps the knob inside the background: with a 200 px background and an 80 px slider, a
		// layoutX of 130 becomes 120.
		if (layoutX < 0) {
			layoutX = 0;
		} else if (layoutX > background.getWidth() - slider.getWidth()) {
			layoutX = background.getWidth() - slider.getWidth();
		}

		// 画出背景
		if (checked)
			canvas.drawBitmap(backgroundOn, matrix, paint);
		else
			canvas.drawBitmap(background, matrix, paint);

		// The slider bitmap is drawn when checked and the thumb bitmap otherwise, whatever the
		// value of dragging.
		if (dragging && checked) {
			canvas.drawBitmap(slider, layoutX, 0, paint);
		} else if (!dragging && checked) {
			// 画出按钮
			canvas.drawBitmap(slider, layoutX, 0, paint);
		} else if (dragging && !checked) {
			canvas.drawBitmap(thumb, layoutX, 0, paint);
		} else if (!dragging && !checked) {
			canvas.drawBitmap(thumb, layoutX, 0, paint);
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touches right of or below the background are refused; returning false leaves the
			// event to the view's own onTouchEvent.
			if (event.getX() > background.getWidth()
					|| event.getY() > background.getHeight()) {
				return false;
			}

			// 当按钮按下的时候
			downX = event.getX();
			// The pressed bitmaps stay in use until UP or CANCEL restores the normal ones.
			thumbX = downX;
			moved = false;
			slider = sliderPressed;
			thumb = thumbPressed;
			break;

		case MotionEvent.ACTION_UP:
			// 当按钮松开时候
			dragging = false;
			// A tap without a drag toggles the state; after a drag the release point decides, e.g.
			// with a 200 px background x 120 turns it on and x 80 turns it off.
			if (!moved) {
				checked = !checked;
			} else if (event.getX() >= (background.getWidth() / 2)) {
				checked = true;
			} else {
				checked = false;
			}
			slider = sliderNormal;
			thumb = thumbNormal;
			invalidate();
			break;

		case MotionEvent.ACTION_MOVE:
			// 当按钮移动的时候
			thumbX = event.getX();
			// Once the move passes touchSlop, moved and dragging stay set for the rest of the
			// gesture even if the finger comes back.
			if (Math.abs(thumbX - downX) > touchSlop) {
				moved = true;
				dragging = true;
			}

			if (moved) {
				if (event.getX() >= (background.getWidth() / 2)) {
					checked = true;
				} else {
					checked = false;
				}
			}
			invalidate();
			// Returns here, so the shared invalidate at the end is not reached for moves.
			return true;
		// There is no break, so a cancel falls through to the default branch after restoring the
		// normal bitmaps.
		case MotionEvent.ACTION_CANCEL:
			slider = sliderNormal;
			thumb = thumbNormal;
		default:
			// 其他动作时按触摸位置决定状态
			dragging = false;
			// Compares the view-relative x against a limit built from the screen width, e.g. 1080
			// - 30 - 100 = 950 for a 200 px background.
			if (event.getX() < screenWidth - 30 - background.getWidth() / 2) {
				checked = false;
			} else {
				checked = true;
			}
			break;
		}
		invalidate();
		return true;
	}

}
