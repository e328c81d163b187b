/*
 * Closes the add-number popup when the view it is attached to is tapped; the fragment argument is
 * accepted but not kept.
 */
package com.meltavex.mimi.android.friends;

import android.view.View;
import android.widget.PopupWindow;

class AnonymFragment$6
  implements View.OnClickListener
{
  private PopupWindow popupWindow;

  AnonymFragment$6(AnonymFragment fragment, PopupWindow popupWindow)
  {
    this.popupWindow = popupWindow;
  }

  public void onClick(View view)
  {
    this.popupWindow.dismiss();
  }
}
