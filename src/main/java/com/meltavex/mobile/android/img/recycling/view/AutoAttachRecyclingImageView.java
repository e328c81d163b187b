/*
 * An image view that remembers its last load request and replays it when it is detached from and
 * reattached to a window. loadImage stores the URI, options and listener, cancels any pending
 * Future and starts a new load through RecyclingImageLoader. onDetachedFromWindow cancels that
 * load and sets the detached flag. onAttachedToWindow acts only when that flag is set: it reissues
 * the single-URI load, or starts a multi-URI load, or falls back to the last placeholder resource.
 * setImageResource records the resource id so that the fallback can restore it.
 */
package com.meltavex.mobile.android.img.recycling.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.meltavex.mobile.android.img.recycling.ImageLoadingListener;
import com.meltavex.mobile.android.img.recycling.LoadOptions;
import com.meltavex.mobile.android.img.recycling.RecyclingImageLoader;
import com.meltavex.mobile.android.img.recycling.RecyclingMultiImageLoader;
import com.meltavex.mobile.renren_framework.R;

import java.util.concurrent.Future;

public class AutoAttachRecyclingImageView extends RecyclingImageView
{
    private ImageLoadingListener listener;
    private Future loadTask;
    /**
     * Set only by onDetachedFromWindow, so the first attach after construction reloads nothing.
     */
    private boolean detached = false;
    private String uri;
    private String[] uriArray;
    private LoadOptions options;
    /**
     * Last id passed to setImageResource; 0 means none, and then no placeholder is restored on
     * reattach.
     */
    private int placeholderResId;

    public AutoAttachRecyclingImageView(Context context)
    {
        super(context);
        this.placeholderResId = 0;
    }

    public AutoAttachRecyclingImageView(Context context, AttributeSet set)
    {
        this(context, set, 0);
    }

    public AutoAttachRecyclingImageView(Context context, AttributeSet set, int n)
    {
        super(context, set, n);
        this.placeholderResId = 0;
        // Reads the first attribute of singleAttrs as a resource id. A value above zero is shown
        // at once and, through the override below, is also saved as the placeholder.
        final TypedArray obtainStyledAttributes = context.obtainStyledAttributes(set, R.styleable.singleAttrs, n, 0);
        final int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        if (resourceId > 0)
        {
            this.setImageResource(resourceId);
        }
        obtainStyledAttributes.recycle();
    }

    public final Future loadImage(final String s, final LoadOptions loadOptions, final ImageLoadingListener imageLoadingListener)
    {
        this.detached = false;
        this.uri = s;
        this.uriArray = null;
        this.options = loadOptions;
        this.listener = imageLoadingListener;
        if (this.loadTask != null)
        {
            // cancel(false) lets a running load finish but stops one that has not started; the
            // reference is cleared so the new Future replaces it.
            this.loadTask.cancel(false);
            this.loadTask = null;
        }
        return this.loadTask = RecyclingImageLoader.loadImage(this, s, loadOptions, imageLoadingListener);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if (this.detached)
        {
            if (this.loadTask != null)
            {
                this.loadTask.cancel(false);
                this.loadTask = null;
            }
            if (!TextUtils.isEmpty(this.uri))
            {
                // loadImage also clears detached and uriArray, so a later reattach takes this same
                // branch again.
                this.loadTask = this.loadImage(this.uri, this.options, this.listener);
            }
            else
            {
                if (this.uriArray != null)
                {
                    this.uri = null;
                    // The multi-URI call's result is not stored, and loadTask is set to null just
                    // below.
                    RecyclingMultiImageLoader.loadImages(this, this.uriArray, this.options, this.listener);
                }
                else if (this.placeholderResId > 0)
                {
                    this.setImageResource(this.placeholderResId);
                }
                this.loadTask = null;
            }
            this.detached = false;
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        this.detached = true;
        if (this.loadTask != null)
        {
            this.loadTask.cancel(false);
            this.loadTask = null;
        }
    }

    @Override
    public void setImageResource(final int placeholderResId)
    {
        // The id is recorded before delegating, so every resource shown, including the one from
        // the XML attribute, becomes the placeholder that is restored on reattach.
        this.placeholderResId = placeholderResId;
        super.setImageResource(placeholderResId);
    }
}
