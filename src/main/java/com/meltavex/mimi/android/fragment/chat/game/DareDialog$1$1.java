/*
 * Background task started by the first photo's load callback: it blurs the loaded bitmap, stores
 * the result on the dialog and posts the UI update to the dialog's handler.
 */
package com.meltavex.mimi.android.fragment.chat.game;

import android.graphics.Bitmap;

import com.meltavex.mobile.android.utils.AeroGlassUtils;

class DareDialog$1$1
  implements Runnable
{
  final DareDialog$1 outer;
  private Bitmap bitmap;

  DareDialog$1$1(DareDialog$1 outer, Bitmap bitmap)
  {
    this.outer = outer;
    this.bitmap = bitmap;
  }

  public void run()
  {
    Bitmap blurred = AeroGlassUtils.blur(this.bitmap, 80);
    this.outer.dialog.blurredBitmap = blurred;
    this.outer.dialog.mHandler.post(new DareDialog$1$1$1(this));
    // When the blur returns null, the source bitmap is left alone. Otherwise a second runnable
    // recycles it on the handler thread, queued after the UI update.
    if (blurred == null)
      return;
    final Bitmap source = this.bitmap;
    this.outer.dialog.mHandler.post(new Runnable()
    {
      public void run()
      {
        try
        {
          if ((source == null) || (source.isRecycled()))
            return;
          source.recycle();
          return;
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    });
  }
}
