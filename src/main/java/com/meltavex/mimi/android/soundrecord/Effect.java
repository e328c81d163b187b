/*
 * Base for selectable effects: each has a name, an icon given as a drawable resource id or as a
 * path, and a sort order that compareTo uses, so lists of effects sort ascending. loadIcon picks
 * the icon by trying the resource id, then an asset, then a file, then the default icon. getScale
 * returns 1 unless a subclass overrides it.
 */
package com.meltavex.mimi.android.soundrecord;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.meltavex.mimi.android.R;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Raw Comparable: compareTo casts its argument, so a non-Effect argument throws
 * ClassCastException.
 */
public abstract class Effect implements Comparable {
    /**
     * Icon path, either an asset name or a file path.
     */
    private String iconPath = null;
    private String name = null;
    /**
     * 0 means no resource, and loadIcon then falls back to iconPath.
     */
    private int mIconResId = 0;
    /**
     * Effects are sorted by this value, ascending.
     */
    private int sortOrder = 0;

    protected Effect(final int iconResId, final String name) {
        this.mIconResId = iconResId;
        this.name = name;
    }

    protected Effect(final String iconPath, final String name) {
        this.iconPath = iconPath;
        this.name = name;
    }

    public final void setSortOrder(final int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public final void setStatFilterCode(final int statsCode) {
    }

    public final String getName() {
        return this.name;
    }

    public float getScale() {
        return 1.0f;
    }

    @Override
    public int compareTo(final Object another) {
        final Effect rhs = (Effect) another;

        // A null argument compares as 0, the same as an equal sort order.
        if (rhs != null) {
            if (this.sortOrder > rhs.sortOrder) {
                return 1;
            } else if (this.sortOrder < rhs.sortOrder) {
                return -1;
            }
        }
        return 0;
    }

    public final Bitmap loadIcon(Context context) {
        Bitmap retval = null;

        if (mIconResId > 0) {
            retval = BitmapFactory.decodeResource(context.getResources(),
                    mIconResId);
        } else if (!TextUtils.isEmpty(this.iconPath)) {
            InputStream ins = null;

            try {
                // open throws IOException when no such asset exists, which leaves ins null for the
                // file check below. An asset that opens but fails to decode gives null without the
                // file being tried.
                ins = context.getAssets().open(this.iconPath);
                Bitmap bitmap = BitmapFactory.decodeStream(ins);
                retval = bitmap;
            } catch (IOException e) {
            } finally {
                if (ins != null) {
                    try {
                        ins.close();
                    } catch (IOException e) {}
                }
            }

            // not an asset: try it as a file path, else use the default icon
            if (ins == null) {
                File file = new File(this.iconPath);

                if (file.exists()) {
                    retval = BitmapFactory.decodeFile(this.iconPath);
                } else {
                    retval = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.effect_default_icon);
                }
            }
        } else {
            retval = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.effect_default_icon);
        }
        return retval;
    }
}
