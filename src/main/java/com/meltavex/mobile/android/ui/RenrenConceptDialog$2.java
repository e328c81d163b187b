/*
 * Click handler for the negative button: it hides the keyboard and dismisses the dialog. It then
 * calls the negative listener, and calls the binder listener only when a binder is present.
 */
package com.meltavex.mobile.android.ui;

import android.view.View;

import com.meltavex.mobile.android.utils.AppMethods;

class RenrenConceptDialog$2
  implements View.OnClickListener
{
  private RenrenConceptDialog dialog;

  RenrenConceptDialog$2(RenrenConceptDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View paramView)
  {
    AppMethods.hideSoftInput(this.dialog.searchEditText);
    this.dialog.dismiss();
    if (this.dialog.negativeListener != null)
      this.dialog.negativeListener.onClick(paramView);
    if ((this.dialog.negativeBinderListener != null) && (this.dialog.binder != null))
      this.dialog.negativeBinderListener.onConfirmed();
  }
}
