/*
 * Listens for the search action view expanding and collapsing. Expanding hides the top tab layout,
 * and collapsing switches the friend list from search results back to the full contact list.
 */
package com.meltavex.mimi.android.friends;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;

class AnonymFragment$2
  implements MenuItemCompat.OnActionExpandListener
{
  private AnonymFragment fragment;

  AnonymFragment$2(AnonymFragment fragment)
  {
    this.fragment = fragment;
  }

  public boolean onMenuItemActionCollapse(MenuItem item)
  {
    // With no friends loaded nothing is restored, so the top layout stays hidden after the
    // collapse.
    if (this.fragment.allFriends.size() > 0)
    {
      this.fragment.searchResults.clear();
      this.fragment.topLayout.setVisibility(View.VISIBLE);
      this.fragment.emptyView.setVisibility(View.GONE);
      this.fragment.friendListView.setVisibility(View.VISIBLE);
      this.fragment.letterBar.setVisibility(View.VISIBLE);
      // A new adapter over allFriends replaces the search-result adapter, so the list shows every
      // contact again.
      this.fragment.adapter = new AnonymAdapter(this.fragment.mActivity, this.fragment.allFriends, false, this.fragment.selectListener, this.fragment.displayMode);
      this.fragment.friendListView.setAdapter(this.fragment.adapter);
      this.fragment.friendListView.invalidate();
    }
    // Returning true lets the menu item collapse; false would keep the action view open.
    return true;
  }

  public boolean onMenuItemActionExpand(MenuItem item)
  {
    this.fragment.topLayout.setVisibility(View.GONE);
    return true;
  }
}
