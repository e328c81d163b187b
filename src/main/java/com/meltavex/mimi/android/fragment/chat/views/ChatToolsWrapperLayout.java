/*
 * Forces its own height to one of two dimension resources, full by default or compact, and takes
 * its width from the parent's measure spec.
 */
package com.meltavex.mimi.android.fragment.chat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import com.meltavex.mimi.android.R;

/**
 * 默认是完全展开
 *
 */
public class ChatToolsWrapperLayout extends LinearLayout {

    private boolean useFullHeight = true;

    private int fullHeight, compactHeight;

    public ChatToolsWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both dimensions are read once as pixels and rounded, so switching heights needs no
        // further resource lookup.
        fullHeight = Math.round(getResources().getDimension(R.dimen.chat_tools_height_full));
        compactHeight = Math.round(getResources().getDimension(R.dimen.chat_tools_height_compact));
    }

    public final void setUseFullHeight(boolean use) {
        this.useFullHeight = use;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        width = getMeasuredWidth();
        // The incoming height spec is ignored. Children are measured against an exact width and
        // the chosen fixed height, and setUseFullHeight calls requestLayout so a switch takes
        // effect on the next pass.
        height = useFullHeight ? fullHeight : compactHeight;
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

    }
}
