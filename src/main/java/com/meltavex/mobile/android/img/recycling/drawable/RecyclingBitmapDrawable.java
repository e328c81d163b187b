/*
 * Wraps a Bitmap in a BitmapDrawable and recycles it once nothing holds it. setCached and
 * setDisplayed (setInUse forwards to setDisplayed) change two counters under the object's lock,
 * then recycleIfUnused checks whether both are at or below zero. Recycling is armed only after the
 * drawable has been cached at least once, so a drawable that was only displayed keeps its bitmap.
 * isValid and isRecycled both read the bitmap's live state, and getDrawables returns a set holding
 * just this drawable.
 */
package com.meltavex.mobile.android.img.recycling.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.meltavex.mobile.android.img.recycling.RecyclingUtils;

import java.util.HashSet;
import java.util.Set;

public class RecyclingBitmapDrawable extends BitmapDrawable implements IRecyclingDrawable
{
    private static boolean DEBUG = true;
    private              int cacheRefCount   = 0;
    private              int displayRefCount = 0;
    /**
     * Stays false until the first setCached(true) and is never reset afterwards.
     */
    private              boolean recycleEnabled;
    public RecyclingUtils.CropType cropType;
    private              String    uri;
    public               int       cropSize;
    public               int       cropX;
    public               int       cropY;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap)
    {
        super(res, bitmap);
    }

    private synchronized void recycleIfUnused()
    {
        // Example: cached once and displayed once gives counts 1 and 1; after setDisplayed(false)
        // and setCached(false) both are 0 and the bitmap is recycled, while the live-bitmap check
        // stops a second recycle.
        if (this.displayRefCount <= 0 && this.cacheRefCount <= 0 && this.recycleEnabled && this.hasLiveBitmap()) {
            if (DEBUG) {
                String s = "No longer being used or cached so recycling. " + toString();
            }
            this.getBitmap().recycle();
        }
    }

    private synchronized boolean hasLiveBitmap()
    {
        final Bitmap bitmap = this.getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }

    public final void setCached(final boolean b)
    {
        synchronized (this)
        {
            if (b)
            {
                this.cacheRefCount++;
                this.recycleEnabled = true;
            }
            else
            {
                this.cacheRefCount--;
            }
        }
        // Runs after the synchronized block ends; recycleIfUnused takes the same lock itself and
        // re-reads both counts.
        this.recycleIfUnused();
    }

    public final void setDisplayed(final boolean b)
    {
        synchronized (this)
        {
            if (b)
            {
                this.displayRefCount++;
            }
            else
            {
                this.displayRefCount--;
            }
        }
        this.recycleIfUnused();
    }

    @Override
    public final void setInUse(final boolean b)
    {
        this.setDisplayed(b);
    }

    @Override
    public final boolean isRecycled()
    {
        return !this.hasLiveBitmap();
    }

    @Override
    public final int getSizeKb()
    {
        final Bitmap bitmap = this.getBitmap();
        // Integer division: a 1,500-byte bitmap reports 1, anything under 1024 bytes reports 0,
        // and so does a missing bitmap.
        return bitmap != null ? bitmap.getByteCount() / 1024 : 0;
    }

    @Override
    public final void setUri(final String uri)
    {
        this.uri = uri;
    }

    @Override
    public final Set getDrawables()
    {
        // A new one-element set on every call, so callers get no shared collection back.
        final HashSet<RecyclingBitmapDrawable> set = new HashSet<RecyclingBitmapDrawable>();
        set.add(this);
        return set;
    }

    @Override
    public final String getUri()
    {
        return this.uri;
    }

    @Override
    public final boolean isValid()
    {
        return this.hasLiveBitmap();
    }
}
