/*
 * Frame layout whose layout and measure passes go straight to FrameLayout. onSizeChanged has an
 * empty body, so size changes do nothing extra here.
 */
package com.meltavex.mobile.android.ui.view;

import android.widget.FrameLayout;

/**
 * @Description:软键盘被唤出的监听布局
 * 
 */
public class OnSoftKeyboardChangeFrameLayout extends FrameLayout {

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
  }

  protected OnSoftKeyboardChangeFrameLayout() {
    super(null);
  }
}
