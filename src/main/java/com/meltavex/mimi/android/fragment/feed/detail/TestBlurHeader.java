/*
 * A plain view whose onDraw is empty, so it draws nothing beyond what the base View draws, such as
 * its background.
 */
package com.meltavex.mimi.android.fragment.feed.detail;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class TestBlurHeader extends View {

    public TestBlurHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    }

}
