/*
 * Callback with no arguments, run by a button handler after dismissal when a binder exists.
 */
package com.meltavex.mobile.android.ui;

public abstract interface RenrenConceptDialog$BinderOnClickListener
{
  public abstract void onConfirmed();
}
