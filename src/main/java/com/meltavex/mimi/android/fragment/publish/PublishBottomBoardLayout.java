/*
 * A RelativeLayout that sizes its own height from the space the parent offers and stores that
 * height as keyboardHeight. In portrait it takes the height minus the width, and in landscape it
 * takes the whole height. The first portrait height is kept in initHeight, and any later
 * measurement shorter than that gives a height of 0. Children are then measured inside exactly
 * that box.
 */
package com.meltavex.mimi.android.fragment.publish;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 底部笔记板区
 */
public class PublishBottomBoardLayout extends RelativeLayout {

    /**
     * 键盘高度
     */
    private int keyboardHeight;

    public final int getKeyboardHeight() {
        return keyboardHeight;
    }

    /**
     * 同一设备横竖屏切换和下次进入的情况都不考虑
     */
    private int initHeight = 0;

    public PublishBottomBoardLayout(Context context,
            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public PublishBottomBoardLayout(Context context,
            AttributeSet attrs) {
        super(context, attrs);
    }

    public PublishBottomBoardLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int initialWidth = RelativeLayout.getDefaultSize(0, widthMeasureSpec);
        int initialHeight = RelativeLayout.getDefaultSize(0, heightMeasureSpec);
        
        int desHeight = 0;
        // For example, a first portrait pass at 1080x1920 stores 1920 and gives 840. A later pass
        // at 1080x1200 is below 1920, so desHeight stays 0. Landscape passes never set initHeight.
        if (initHeight == 0 || initialHeight >= initHeight) {
            if (initialHeight > initialWidth) {// 竖屏
                if (initHeight == 0) {
                    initHeight = initialHeight;
                }
                desHeight = initialHeight - initialWidth;
            } else {
                desHeight = initialHeight;
            }
        }

        this.keyboardHeight = desHeight;

        setMeasuredDimension(initialWidth, desHeight);


        int s2 = getMeasuredWidth();
        int s3 = getMeasuredHeight();

        // Re-measuring with EXACTLY specs forces RelativeLayout to lay its children out in the box
        // chosen above instead of the parent's original specs.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(s2, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(s3, View.MeasureSpec.EXACTLY));
    }
}
