/*
 * Carries a per-child gravity alongside the usual margins for children of FlowLayout, which reads
 * it to offset each child vertically inside its row.
 */
package com.meltavex.mimi.android.fragment.publish.topic;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.meltavex.mimi.android.R;

public class FlowLayout$LayoutParams extends ViewGroup.MarginLayoutParams {
    /**
     * -1 means no gravity, and FlowLayout then keeps the child at the top of its row.
     */
    public int gravity = -1;

    public FlowLayout$LayoutParams(int w, int h) {
        super(w, h);
    }

    public FlowLayout$LayoutParams(Context c, AttributeSet attrs) {
        super(c, attrs);
        TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout);
        this.gravity = a.getInt(0, -1);
        a.recycle();
    }

    public FlowLayout$LayoutParams(ViewGroup.LayoutParams lp) {
	    super(lp);
    }
}
