/*
 * Handles a tap on the select-all tab by either checking every entry or clearing every check. It
 * writes the static AnonymAdapter.checkedStates map keyed by friend ID, rebuilds the fragment's
 * selectedIds and updates the tab label. Manually added numbers sit at the front of allFriends
 * with IDs -1, -2 and so on. For that reason each branch handles the first addedNumberCount
 * entries by those IDs and the remaining contacts by their own IDs.
 */
package com.meltavex.mimi.android.friends;

import android.view.View;

import java.util.ArrayList;

class AnonymFragment$4
  implements View.OnClickListener
{
  private AnonymFragment fragment;

  AnonymFragment$4(AnonymFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View view)
  {
    // Does nothing while the list is empty.
    if (this.fragment.allFriends.size() > 0)
    {
      // An empty selection forces the select branch even if canSelectAll was left false.
      if (this.fragment.selectedIds.size() == 0)
        this.fragment.canSelectAll = true;
      this.fragment.selectAllTab.setSelected(true);
      this.fragment.addNumberTab.setSelected(false);
      this.fragment.selectAllIndicator.setVisibility(View.VISIBLE);
      this.fragment.addNumberIndicator.setVisibility(View.INVISIBLE);
      // Clearing happens only after a select-all and only while every entry is still selected. For
      // example, with 3 contacts plus 1 added number, selectedIds must hold 4 IDs.
      if ((!this.fragment.canSelectAll) && (this.fragment.selectedIds.size() == this.fragment.allFriends.size()))
      {
        // everything is selected: clear the whole selection
        for (int i = 1; i <= this.fragment.addedNumberCount; i++)
          AnonymAdapter.checkedStates.put(Integer.valueOf("-" + i), Boolean.valueOf(false));
        // Only contacts that are currently checked are written back as false.
        for (int index = this.fragment.addedNumberCount; index < this.fragment.allFriends.size(); index++)
          if (((Boolean)AnonymAdapter.checkedStates.get(Integer.valueOf(((FriendItem)this.fragment.allFriends.get(index)).getID()))).booleanValue())
            AnonymAdapter.checkedStates.put(Integer.valueOf(((FriendItem)this.fragment.allFriends.get(index)).getID()), Boolean.valueOf(false));
        this.fragment.canSelectAll = true;
        this.fragment.selectAllText.setText("全部选择");
        this.fragment.selectedIds.clear();
        this.fragment.pendingSelections.clear();
        this.fragment.selectedPositions.clear();
      }
      else
      {
        for (int i = 1; i <= this.fragment.addedNumberCount; i++)
          AnonymAdapter.checkedStates.put(Integer.valueOf("-" + i), Boolean.valueOf(true));
        for (int index = this.fragment.addedNumberCount; index < this.fragment.allFriends.size(); index++)
          AnonymAdapter.checkedStates.put(Integer.valueOf(((FriendItem)this.fragment.allFriends.get(index)).getID()), Boolean.valueOf(true));
        this.fragment.canSelectAll = false;
        this.fragment.selectedIds.clear();
        for (FriendItem friendItem : (ArrayList<FriendItem>)this.fragment.allFriends)
          this.fragment.selectedIds.add(Integer.valueOf(friendItem.getID()));
        // The label switches to "deselect all" with the count, e.g. 取消全选(4) for four entries.
        this.fragment.selectAllText.setText("取消全选(" + this.fragment.selectedIds.size() + ")");
      }
      this.fragment.adapter.notifyDataSetChanged();
    }
  }
}
