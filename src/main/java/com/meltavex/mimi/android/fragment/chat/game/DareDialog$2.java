/*
 * Load listener for the second photo. On success it hides the dialog's topBar. On failure, and
 * only while the dialog is showing, it puts the default image into giftImage, shows scoreText and
 * sets countText to a message asking the user to check the network.
 */
package com.meltavex.mimi.android.fragment.chat.game;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.meltavex.mimi.android.R;
import com.meltavex.mobile.android.img.recycling.BaseImageLoadingListener;
import com.meltavex.mobile.android.img.recycling.FailReason;
import com.meltavex.mobile.android.img.recycling.LoadOptions;
import com.meltavex.mobile.android.img.recycling.view.RecyclingImageView;

class DareDialog$2 extends BaseImageLoadingListener
{
  private DareDialog dialog;

  DareDialog$2(DareDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public final void onLoadingComplete(String url, RecyclingImageView imageView, LoadOptions options, Drawable drawable, boolean fromCache)
  {
    // The base class callback runs first in both methods.
    super.onLoadingComplete(url, imageView, options, drawable, fromCache);
    this.dialog.topBar.setVisibility(View.GONE);
  }

  @Override
  public final void onLoadingFailed(String url, RecyclingImageView imageView, LoadOptions options, FailReason reason)
  {
    super.onLoadingFailed(url, imageView, options, reason);
    if (!this.dialog.isShowing())
      return;
    this.dialog.giftImage.setImageResource(R.drawable.dare_default_image);
    this.dialog.scoreText.setVisibility(View.VISIBLE);
    this.dialog.countText.setText("请检查下你的网络环境");
  }
}
