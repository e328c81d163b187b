/*
 * Handles a tap on the add-number tab. It highlights that tab instead of the select-all tab, swaps
 * the two indicators and opens the add-number popup anchored to the fragment's popupAnchor view.
 */
package com.meltavex.mimi.android.friends;

import android.view.View;

class AnonymFragment$5
  implements View.OnClickListener
{
  private AnonymFragment fragment;

  AnonymFragment$5(AnonymFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View view)
  {
    this.fragment.selectAllTab.setSelected(false);
    this.fragment.addNumberTab.setSelected(true);
    this.fragment.selectAllIndicator.setVisibility(View.INVISIBLE);
    this.fragment.addNumberIndicator.setVisibility(View.VISIBLE);
    AnonymFragment.showAddNumberWindow(this.fragment, this.fragment.popupAnchor);
  }
}
