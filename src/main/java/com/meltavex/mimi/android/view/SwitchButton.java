/*
 * Draws a bitmap on/off switch on a Button and reports the outcome of each touch gesture to an
 * optional OnChangedListener. Touch handling writes the shared fields checked, dragging, moved and
 * thumbX, and onDraw reads them to place the knob. The listener is called on release, on cancel
 * and on any other action that is not down or move, with the touched view and the final state. It
 * is called even when the state did not change. setChecked changes the state without calling it.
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
import android.widget.Button;
import com.meltavex.mimi.android.R;

/**
 * 开关按钮
 * 
 */
public final class SwitchButton extends Button implements View.OnTouchListener {
	private Context mContext;
	private Resources mResources;
	private boolean checked;// 是否选中
	private boolean dragging;// 是否正在拖动
	/**
	 * Resting knob positions: offRect starts at x 0 and onRect ends flush with the background's
	 * right edge; onDraw uses only their left edges.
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
	 * Drag threshold: one twentieth of the background width, e.g. 10 px for a 200 px bitmap.
	 */
	private int touchSlop;

	private int screenWidth;

	/**
	 * 定义监听器接口
	 * 
	 */
	public interface OnChangedListener {
		void onChanged(View view, boolean checked);
	}

	/**
	 * May be null; each notification checks for null before calling it.
	 */
	private OnChangedListener onChangedListener;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public SwitchButton(Context context) {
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
	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mResources = getResources();
		init();
	}

	private void init() {
		background = BitmapFactory
		.decodeResource(mResources, backgroundOffRes);
		backgroundOn = BitmapFactory.decodeResource(mResources,
				backgroundOnRes);

		thumbNormal = BitmapFactory.decodeResource(mResources, thumbNormalRes);
		thumbPressed = BitmapFactory.decodeResource(mResources, thumbPressedRes);

		sliderNormal = BitmapFactory.decodeResource(
				mResources, sliderNormalRes);
		sliderPressed = BitmapFactory.decodeResource(mResources,
				sliderPressedRes);

		// 默认设置为关闭效果
		thumb = thumbNormal;
		slider = sliderNormal;

		// These rectangles need the bitmaps decoded above, since they take their sizes from them.
		offRect = new Rect(0, 0, thumb.getWidth(), thumb.getHeight()); // 关闭区域
		onRect = new Rect(background.getWidth() - slider.getWidth(), 0,
				background.getWidth(), slider.getHeight()); // 打开区域

		this.setOnTouchListener(this);

		touchSlop = (background.getWidth() / 20);

		screenWidth = mContext.getApplicationContext().getResources()
				.getDisplayMetrics().widthPixels;
	}

	/**
	 * 设置监听器
	 * 
	 * @param listener
	 */
	public void setOnChangedListener(OnChangedListener listener) {
		onChangedListener = listener;
	}

	/**
	 * 强制设置按钮状态，set checked状态不会触发监听器，只会刷新界面
	 * 
	 * @param checked
	 */
	public void setChecked(boolean checked) {
		// thumbX set here is overwritten by onDraw whenever no drag is running, so the knob is
		// drawn at onRect or offRect.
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

		// While dragging, the knob is centred under the finger: with an 80 px thumb and thumbX
		// 150, layoutX is 110.
		if (dragging) {
			// 正在滑动
			if (thumbX >= background.getWidth())
				layoutX = background.getWidth() - thumb.getWidth()
						/ 2;
			else
				layoutX = thumbX - thumb.getWidth() / 2;
		} else {
			// 停止滑动
			if (checked) {
				// Overwriting thumbX with the resting position keeps a finger position from an
				// earlier gesture out of later draws.
				layoutX = onRect.left;
				thumbX = layoutX;
			} else {
				layoutX = offRect.left;
				thumbX = layoutX;
			}
		}

		// Clamps the knob into the background: with a 200 px background and an 80 px slider, a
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

		// The slider bitmap is drawn when checked and the thumb bitmap otherwise; dragging does
		// not change which bitmap is used.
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
			// A press outside the background's width or height is refused and handed on to the
			// Button's own onTouchEvent.
			if (event.getX() > background.getWidth()
					|| event.getY() > background.getHeight()) {
				return false;
			}

			// 当按钮按下的时候
			downX = event.getX();
			thumbX = downX;
			moved = false;
			// The pressed bitmaps stay in use until release or cancel puts the normal ones back.
			slider = sliderPressed;
			thumb = thumbPressed;
			break;

		case MotionEvent.ACTION_UP:
			// 当按钮松开时候
			dragging = false;
			// A tap without a drag flips the state; after a drag, x at or past half the background
			// width turns it on, e.g. x 100 of 200.
			if (!moved) {
				checked = !checked;
			} else if (event.getX() >= (background.getWidth() / 2)) {
				checked = true;
			} else {
				checked = false;
			}
			// 若监听器不为空则通知给外部调用者
			if (onChangedListener != null) {
				// v is the view this listener was registered on, which is this button because init
				// registers itself.
				onChangedListener.onChanged(v, checked);
			}
			slider = sliderNormal;
			thumb = thumbNormal;
			invalidate();
			break;

		case MotionEvent.ACTION_MOVE:
			// 当按钮移动的时候
			thumbX = event.getX();
			// moved and dragging latch once the distance from downX exceeds touchSlop, and are
			// cleared only by the next press and the end of the gesture.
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
			// Moves return early, so the listener is not called and the shared invalidate below is
			// skipped.
			return true;
		// There is no break, so a cancel falls through to the default branch after restoring the
		// normal bitmaps.
		case MotionEvent.ACTION_CANCEL:
			slider = sliderNormal;
			thumb = thumbNormal;
		default:
			// 其他动作时按触摸位置决定状态
			dragging = false;
			// Without a drag the state stays; after one, a 200 px background gives off for x < 100.
			if (!moved) {
				// 未拖动时保持原状态
			} else if (event.getX() < background.getWidth() / 2) {
				checked = false;
			} else {
				checked = true;
			}
			// 若监听器不为空则通知给外部调用者
			if (onChangedListener != null) {
				// Cancel and any other action also notify the listener, even when the state stays
				// the same.
				onChangedListener.onChanged(v, checked);
			}
			break;
		}
		invalidate();
		return true;
	}
}
