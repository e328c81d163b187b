/*
 * An ImageView that keeps the cache counts of RecyclingBitmapDrawable instances in step with what
 * it shows. Every setImageDrawable marks the new drawable cached and the previous one uncached,
 * walking into LayerDrawable layers and into the getDrawables set of any IRecyclingDrawable. On
 * detach, a recycling bitmap drawable is released by setting a null drawable. Drawing exceptions
 * are printed rather than thrown, and resource ids go through RecyclingImageLoader instead of the
 * platform loader.
 */
package com.meltavex.mobile.android.img.recycling.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.meltavex.mobile.android.img.recycling.RecyclingImageLoader;
import com.meltavex.mobile.android.img.recycling.drawable.IRecyclingDrawable;
import com.meltavex.mobile.android.img.recycling.drawable.RecyclingBitmapDrawable;

import java.util.Iterator;
import java.util.Set;

public class RecyclingImageView extends ImageView
{
    public RecyclingImageView(Context context)
    {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attributeSet)
    {
        this(context, attributeSet, 0);
    }

    public RecyclingImageView(Context context, AttributeSet attributeSet, int n)
    {
        super(context, attributeSet, n);
    }

    /**
     * This method is supposed to have a side effect that would set the Drawable to cached. This method should not be used outside of the
     * method setImageDrawable.
     */
    private static void setDrawableCached(Drawable drawable, boolean b)
    {
        // RecyclingBitmapDrawable is tested first, so its own getDrawables is never consulted
        // here; null and all other drawables match no branch and are ignored.
        if (drawable instanceof RecyclingBitmapDrawable)
        {
            ((RecyclingBitmapDrawable) drawable).setCached(b);
        }
        else if (drawable instanceof LayerDrawable)
        {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            int        numberOfLayers = layerDrawable.getNumberOfLayers();
            for (int i = 0; i < numberOfLayers; i++)
            {
                // Recurses per layer, so nested LayerDrawables are handled at any depth.
                setDrawableCached(layerDrawable.getDrawable(i), b);
            }
        }
        else if (drawable instanceof IRecyclingDrawable)
        {
            Set drawables = ((IRecyclingDrawable) drawable).getDrawables();
            if (drawables != null)
            {
                Iterator iterator = drawables.iterator();
                while (iterator.hasNext())
                {
                    // Each element is cast, so every set returned by getDrawables must hold only
                    // RecyclingBitmapDrawable instances or a ClassCastException is thrown.
                    setDrawableCached((RecyclingBitmapDrawable) iterator.next(), b);
                }
            }
        }
    }

    // View
    @Override
    protected void onDetachedFromWindow()
    {
        if (this.getDrawable() instanceof RecyclingBitmapDrawable)
        {
            // Going through setImageDrawable(null) drops this view's cached count on the drawable,
            // which may recycle its bitmap; other drawable types stay attached.
            this.setImageDrawable(null);
        }
        super.onDetachedFromWindow();
    }

    // ImageView
    @Override
    protected void onDraw(Canvas canvas)
    {
        try
        {
            // Exceptions thrown while drawing, such as the platform's error for a recycled bitmap,
            // are printed and that frame is skipped.
            super.onDraw(canvas);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        Drawable drawable2 = this.getDrawable();
        super.setImageDrawable(drawable);
        // The new drawable is counted before the old one is released, so setting the same drawable
        // again takes its count from 1 to 2 to 1 and never briefly to zero, which would recycle
        // it.
        RecyclingImageView.setDrawableCached(drawable, true);
        RecyclingImageView.setDrawableCached(drawable2, false);
    }

    // ImageView
    @Override
    public void setImageResource(int n)
    {
        // Does not call super; loading the resource is handed to RecyclingImageLoader with this
        // view as the target.
        RecyclingImageLoader.loadImageResource(this, n, null);
    }
}
