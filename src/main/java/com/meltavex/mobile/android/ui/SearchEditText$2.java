/*
 * Clear-click listener that empties its field, removes the clear icon and sets clearable to false.
 */
package com.meltavex.mobile.android.ui;

class SearchEditText$2
  implements SearchEditText$Listener
{
  private SearchEditText editText;

  @Override
  public final void onClearClicked()
  {
    this.editText.setText("");
    this.editText.hideClearIcon();
    this.editText.clearable = false;
  }
}
