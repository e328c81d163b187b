/*
 * Toggles the checked state of a tapped friend row and keeps the shared selection in step. When no
 * search is active, position indexes allFriends; otherwise it indexes searchResults. Each branch
 * writes AnonymAdapter.checkedStates for the row's ID, adds or removes the ID in selectedIds, and
 * rewrites the select-all label with the current count.
 */
package com.meltavex.mimi.android.friends;

import android.view.View;
import android.widget.AdapterView;

class AnonymFragment$8
  implements AdapterView.OnItemClickListener
{
  private AnonymFragment fragment;

  AnonymFragment$8(AnonymFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // The row's holder comes from the view tag set by the adapter, so the checkbox can be flipped
    // without rebinding the row.
    AnonymAdapter.FriendHodler holder = (AnonymAdapter.FriendHodler)view.getTag();
    holder.checkBox.toggle();
    if (this.fragment.searchResults.size() == 0)
    {
      // In the full list the toggled checkbox is the source of truth; its state is copied into the
      // map and then read back.
      AnonymAdapter.checkedStates.put(Integer.valueOf(((FriendItem)this.fragment.allFriends.get(position)).getID()), Boolean.valueOf(holder.checkBox.isChecked()));
      if (((Boolean)AnonymAdapter.checkedStates.get(Integer.valueOf(((FriendItem)this.fragment.allFriends.get(position)).getID()))).booleanValue())
      {
        this.fragment.selectedIds.add(Integer.valueOf(((FriendItem)this.fragment.allFriends.get(position)).getID()));
        this.fragment.selectedPositions.add(Integer.valueOf(position));
        this.fragment.selectAllText.setText("全部选择(" + this.fragment.selectedIds.size() + ")");
      }
      else
      {
        // Any uncheck here drops all recorded positions, not just this one.
        this.fragment.selectedPositions.clear();
        this.fragment.selectedIds.remove(Integer.valueOf(((FriendItem)this.fragment.allFriends.get(position)).getID()));
        if (this.fragment.selectedIds.size() > 0)
        {
          this.fragment.selectAllText.setText("全部选择(" + this.fragment.selectedIds.size() + ")");
        }
        else
        {
          // The label drops the count once no ID remains selected, e.g. unchecking the only
          // selected row shows 全部选择 alone.
          this.fragment.selectedIds.clear();
          this.fragment.selectAllText.setText("全部选择");
        }
      }
    }
    else if (!((Boolean)AnonymAdapter.checkedStates.get(Integer.valueOf(((FriendItem)this.fragment.searchResults.get(position)).getID()))).booleanValue())
    {
      // In search results the stored state, not the toggled checkbox, decides the direction: an
      // unchecked ID becomes checked and selected.
      AnonymAdapter.checkedStates.put(Integer.valueOf(((FriendItem)this.fragment.searchResults.get(position)).getID()), Boolean.valueOf(true));
      this.fragment.selectedIds.add(Integer.valueOf(((FriendItem)this.fragment.searchResults.get(position)).getID()));
      this.fragment.selectedPositions.add(Integer.valueOf(position));
      this.fragment.selectAllText.setText("全部选择(" + this.fragment.selectedIds.size() + ")");
    }
    else
    {
      AnonymAdapter.checkedStates.put(Integer.valueOf(((FriendItem)this.fragment.searchResults.get(position)).getID()), Boolean.valueOf(false));
      this.fragment.selectedIds.remove(Integer.valueOf(((FriendItem)this.fragment.searchResults.get(position)).getID()));
      if (this.fragment.selectedIds.size() > 0)
      {
        this.fragment.selectAllText.setText("全部选择(" + this.fragment.selectedIds.size() + ")");
      }
      else
      {
        this.fragment.selectedIds.clear();
        this.fragment.selectAllText.setText("全部选择");
      }
    }
  }
}
