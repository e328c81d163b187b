/*
 * Item-click handler that dismisses the dialog before passing the click, with its position and id
 * unchanged, to the wrapped listener. When that listener is null, the click only closes the
 * dialog.
 */
package com.meltavex.mobile.android.ui;

import android.view.View;
import android.widget.AdapterView;

class RenrenConceptDialog$3
  implements AdapterView.OnItemClickListener
{
  private RenrenConceptDialog dialog;
  private AdapterView.OnItemClickListener itemClickListener;

  RenrenConceptDialog$3(RenrenConceptDialog dialog, AdapterView.OnItemClickListener itemClickListener)
  {
    this.dialog = dialog;
    this.itemClickListener = itemClickListener;
  }

  @Override
  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    this.dialog.dismiss();
    if (this.itemClickListener != null)
      this.itemClickListener.onItemClick(paramAdapterView, paramView, paramInt, paramLong);
  }
}
