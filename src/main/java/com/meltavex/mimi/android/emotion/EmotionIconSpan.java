/*
 * A text span that draws an emoticon drawable as a square of a given pixel size, loading it only
 * once.
 */
package com.meltavex.mimi.android.emotion;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * 表情spannable
 */
public class EmotionIconSpan extends DynamicDrawableSpan{
    
    private final Context mContext;
    private final int mSize;
    private final int resId;

    private Drawable drawable;

    public EmotionIconSpan(Context context, int resourceId, int size) {
        // Aligns the icon with the text baseline instead of the bottom of the line.
        super(ALIGN_BASELINE);
        mContext = context;
        resId = resourceId;
        mSize = size;
    }

    @Override
    public Drawable getDrawable() {
        // Loaded on the first draw and cached in the field for later calls.
        if(drawable == null) {
            // If loading throws before the field is set, null is returned and the next call tries
            // again. The bounds make the icon mSize by mSize pixels.
            try {
                drawable = mContext.getResources().getDrawable(resId);
                drawable.setBounds(0, 0, mSize, mSize);
            } catch (Exception e) {
            }
        }
        return drawable;
    }
}
