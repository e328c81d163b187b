/*
 * Contract for drawables whose bitmaps are reference-counted and recycled: views report display
 * through setInUse, caches report through setCached, and callers read back validity, size and URI.
 */
package com.meltavex.mobile.android.img.recycling.drawable;

import java.util.Set;

public interface IRecyclingDrawable
{
    String getUri();

    void setUri(String uri);

    boolean isValid();

    /** The RecyclingBitmapDrawables a view counts as shown; none by default. */
    default Set getDrawables() { return null; }

    void setInUse(boolean inUse);

    void setCached(boolean cached);

    boolean isRecycled();

    int getSizeKb();
}
