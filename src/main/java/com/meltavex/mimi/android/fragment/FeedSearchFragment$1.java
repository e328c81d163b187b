/*
 * Touch listener for the mask layer: while the keyboard is shown, a touch hides it and is
 * consumed, otherwise the touch passes through to the views below.
 */
package com.meltavex.mimi.android.fragment;

import android.view.MotionEvent;
import android.view.View;

class FeedSearchFragment$1 implements View.OnTouchListener
{
  private FeedSearchFragment host;

  FeedSearchFragment$1(FeedSearchFragment fragment)
  {
    this.host = fragment;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    boolean handled;
    if (this.host.keyboardVisible)
    {
      this.host.hideKeyboard();
      handled = true;
    }
    else
    {
      handled = false;
    }
    return handled;
  }
}
