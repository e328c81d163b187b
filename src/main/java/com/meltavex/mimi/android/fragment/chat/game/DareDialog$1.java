/*
 * Load listener for the first photo. A successful BitmapDrawable result is handed to a new thread
 * for blurring; a failed load shows fallback content while the dialog is up.
 */
package com.meltavex.mimi.android.fragment.chat.game;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.meltavex.mimi.android.R;
import com.meltavex.mobile.android.img.recycling.BaseImageLoadingListener;
import com.meltavex.mobile.android.img.recycling.FailReason;
import com.meltavex.mobile.android.img.recycling.LoadOptions;
import com.meltavex.mobile.android.img.recycling.view.RecyclingImageView;
import com.meltavex.mobile.android.utils.AppMethods;

class DareDialog$1 extends BaseImageLoadingListener
{
  final DareDialog dialog;

  DareDialog$1(DareDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public final void onLoadingComplete(String url, RecyclingImageView imageView, LoadOptions options, Drawable drawable, boolean fromCache)
  {
    // Drawables that are not BitmapDrawable are ignored, so no blur thread starts.
    if ((drawable == null) || (!(drawable instanceof BitmapDrawable)))
      return;
    try
    {
      Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
      // Blurring runs off the calling thread, and the result comes back through dialog.mHandler.
      new Thread(new DareDialog$1$1(this, bitmap)).start();
      return;
    }
    catch (OutOfMemoryError e)
    {
      // Catches only an OutOfMemoryError raised while taking the bitmap or starting the thread;
      // the toast tells the user there is too little memory to show the image.
      e.printStackTrace();
      AppMethods.showToast("内存不足，无法显示图片");
    }
  }

  @Override
  public final void onLoadingFailed(String url, RecyclingImageView imageView, LoadOptions options, FailReason reason)
  {
    super.onLoadingFailed(url, imageView, options, reason);
    // Skips the fallback once the dialog is no longer showing. The fallback puts the default image
    // in avatarImage, shows nameText and asks the user to check the network.
    if (!this.dialog.isShowing())
      return;
    this.dialog.avatarImage.setImageResource(R.drawable.dare_default_image);
    this.dialog.nameText.setVisibility(View.VISIBLE);
    this.dialog.timeText.setText("请检查下你的网络环境");
  }
}
