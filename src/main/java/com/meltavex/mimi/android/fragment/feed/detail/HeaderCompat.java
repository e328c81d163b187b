/*
 * Moves the detail-page header background vertically on every API level. From API 11 it sets the
 * translationY property through the ViewHelper compatibility library; below that, it changes the
 * view's top margin inside a SquareLayout wrapper. Call wrapForCompat on a view before passing the
 * result to setTranslationYCompat, because the older path casts it to that wrapper.
 */
package com.meltavex.mimi.android.fragment.feed.detail;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;
import com.meltavex.mimi.android.fragment.feed.SquareLayout;

/**
 * 兼容封装类。只针对详情页头部的背景
 *
 */
public class HeaderCompat {

    public static View wrapForCompat(View v,Context context){
        if(android.os.Build.VERSION.SDK_INT <11){
            //3.0以下需要包装一层
            SquareLayout wrap = new SquareLayout(context);
            wrap.addView(v);
            return wrap;
        }else{
            //3.0以上，可以直接使用translationY 属性
            return v;
        }
    }

    /**
     * Below API 11 the offset is capped at CommentFakeHeader.maxDragOffset and applied as a top
     * margin, so with a cap of 480 an offset of 600 becomes 480. Once the margin sits at the cap,
     * larger offsets skip the relayout.
     */
    public static void setTranslationYCompat(View v, float offset){
        if(android.os.Build.VERSION.SDK_INT >=11){
            //3.0以上
            ViewHelper.setTranslationY(v, offset);
        }else{
            SquareLayout wrap = (SquareLayout)v;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) wrap.getChildAt(0).getLayoutParams();
            if(lp!=null){
                float topMargin = offset;
                if(topMargin>CommentFakeHeader.maxDragOffset){
                    topMargin = CommentFakeHeader.maxDragOffset;
                }

                boolean needLayout = true;
                if(lp.topMargin == (int)CommentFakeHeader.maxDragOffset){
                    if(offset > CommentFakeHeader.maxDragOffset){
                        needLayout = false;
                    }
                }

                if(needLayout){
                    lp.setMargins(0,(int) topMargin, 0, 0);
                    wrap.getChildAt(0).setLayoutParams(lp);
                    v.requestLayout();
                }
            }
        }
    }
}
