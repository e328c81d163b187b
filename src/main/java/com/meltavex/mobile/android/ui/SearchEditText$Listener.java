/*
 * Callback run when a press lands in the field's right-hand clear strip.
 */
package com.meltavex.mobile.android.ui;

public abstract interface SearchEditText$Listener
{
  public abstract void onClearClicked();
}
