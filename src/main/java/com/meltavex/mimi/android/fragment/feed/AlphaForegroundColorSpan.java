/*
 * A foreground span whose constructor always passes white to the parent. updateDrawState paints
 * text in that color's RGB with alpha 0, so the covered text is drawn fully transparent.
 * writeToParcel appends one float after the parent's fields.
 */
package com.meltavex.mimi.android.fragment.feed;

import android.graphics.Color;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

public class AlphaForegroundColorSpan extends ForegroundColorSpan
{

    public AlphaForegroundColorSpan(int color)
    {
        super(Color.WHITE);
    }

    @Override
    public void updateDrawState(TextPaint ds)
    {
        int alphaColor = getForegroundColor();
        ds.setColor(Color.argb(0, Color.red(alphaColor), Color.green(alphaColor), Color.blue(alphaColor)));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeFloat(0);
    }
}
