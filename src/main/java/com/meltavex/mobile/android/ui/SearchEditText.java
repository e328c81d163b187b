/*
 * Search text field that loads a normal, a pressed and a clear icon at construction, and treats
 * presses in its rightmost 80 pixels as a clear request. onTouchEvent passes touches straight
 * through when there is no right compound drawable and clearable is true. Otherwise a press in the
 * strip calls clearListener, whose implementations empty the text and call hideClearIcon.
 * hideClearIcon chooses the left drawable from iconVisible and drops the listener, so later
 * presses in the strip do nothing while the listener stays null.
 */
package com.meltavex.mobile.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.meltavex.mobile.renren_framework.R;

/**
 * @title SearchEditText.java
 * @Description: 搜索输入框,定制样式
 */
public class SearchEditText  extends EditText {

  private BitmapDrawable clearIcon;
  private int normalIconResId;
  private int pressedIconResId;
  private BitmapDrawable normalIcon;
  private BitmapDrawable pressedIcon;
  private boolean iconVisible = true;
  private SearchEditText$Listener clearListener;

  boolean clearable = true;

  public SearchEditText(Context context, AttributeSet attrs) {
	super(context, attrs);
	
	
    // Attribute values at indices 1 and 2 of the styleable give the normal and pressed icon
    // resources, falling back to search_edit_icon when absent.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SearchEditText);
    this.normalIconResId = a.getResourceId(1, R.drawable.search_edit_icon);
	this.pressedIconResId = a.getResourceId(2, R.drawable.search_edit_icon);

	this.normalIcon = ((BitmapDrawable)getResources().getDrawable(this.normalIconResId));
	Bitmap _normalIcon = this.normalIcon.getBitmap();
	// Bounds are set to the bitmap size because setCompoundDrawables draws each drawable at the
	// bounds it already has.
	this.normalIcon.setBounds(0, 0, _normalIcon.getWidth(), 
				_normalIcon.getHeight());
	
	this.pressedIcon = ((BitmapDrawable)getResources().getDrawable(
			this.pressedIconResId));
	Bitmap _pressedIcon = this.pressedIcon.getBitmap();
	this.pressedIcon.setBounds(0, 0, _pressedIcon.getWidth(), 
				_pressedIcon.getHeight());
	
	//clear开关显示图标
	this.clearIcon = ((BitmapDrawable)getResources().getDrawable(R.drawable.search_edit_clear));
	Bitmap _clearIcon = this.clearIcon.getBitmap();
	this.clearIcon.setBounds(0, 0, _clearIcon.getWidth(), 
				_clearIcon.getHeight());

	//hint颜色
    setHintTextColor(getResources().getColor(R.color.search_hint));
    // The TypedArray is released only after every read from it is done.
    a.recycle();
  }
  
  public final void hideClearIcon()
  {
    if (this.iconVisible)
      setCompoundDrawables(this.clearIcon, null, null, null);
    else
      setCompoundDrawables(null, null, null, null);
    this.clearListener = null;
  }

  @Override
  protected void onMeasure(int width, int height) {
    super.onMeasure(width, height);
  }

  @Override
  public boolean onTouchEvent( MotionEvent event)
  {
    boolean ret = true;
    // Index 2 is the right-hand drawable. Plain handling applies only when it is missing and
    // clearable is set; if either condition fails, the touch goes through the strip check below.
    if ((getCompoundDrawables()[2] == null) && (this.clearable))
    {
      ret = super.onTouchEvent(event);
    }
    else
    {
      float eventX = event.getX();
      // The clear strip is the last 80 pixels of the width. For example, a width of 500 gives an
      // iconLeft of 420, so a press at x=450 clears while a press at x=300 reaches EditText.
      float iconLeft = getWidth() - 80;
      switch (event.getAction())
      {
        case MotionEvent.ACTION_DOWN:
          this.clearable = true;
          if ((eventX <= iconLeft) || (eventX >= getWidth()))
          {
            ret = super.onTouchEvent(event);
          }
          else
          {
            if (this.clearListener != null)
              this.clearListener.onClearClicked();
            break;
          }
          break;

        case MotionEvent.ACTION_MOVE:
          // Moves are consumed without reaching EditText, so ret stays true.
          break;
        case MotionEvent.ACTION_UP:
          this.clearable = true;
          if ((eventX <= iconLeft) || (eventX >= getWidth()))
            ret = super.onTouchEvent(event);
        default:
          break;
      }
    }
    return ret;
  }
}
