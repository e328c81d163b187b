/*
 * Runs on the dialog's handler after the blur finishes. If the dialog is still showing and a
 * blurred bitmap exists, it hides bottomView and shows the blurred image in photoImage.
 */
package com.meltavex.mimi.android.fragment.chat.game;

import android.view.View;

class DareDialog$1$1$1 implements Runnable
{
  private DareDialog$1$1 outer;

  DareDialog$1$1$1(DareDialog$1$1 outer)
  {
    this.outer = outer;
  }

  public void run()
  {
    if ((!this.outer.outer.dialog.isShowing()) || (this.outer.outer.dialog.blurredBitmap == null) || (this.outer.outer.dialog.blurredBitmap == null))
      return;
    this.outer.outer.dialog.bottomView.setVisibility(View.GONE);
    this.outer.outer.dialog.photoImage.setImageBitmap(this.outer.outer.dialog.blurredBitmap);
  }
}
