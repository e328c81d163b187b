/*
 * Confirms the add-number popup. It checks the typed phone number and, if valid, inserts a
 * manually added entry at the top of the friend list, marks it checked and selected, and refreshes
 * the list. It shares the IDs -1, -2 and so on, and the counter addedNumberCount, with the
 * select-all and letter-bar handlers.
 */
package com.meltavex.mimi.android.friends;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.meltavex.mimi.android.login.CommonMethods;
import com.meltavex.mobile.android.utils.AppMethods;

class AnonymFragment$7
  implements View.OnClickListener
{
  private AnonymFragment fragment;
  private EditText phoneInput;
  private PopupWindow popupWindow;

  AnonymFragment$7(AnonymFragment fragment, EditText phoneInput, PopupWindow popupWindow)
  {
    this.fragment = fragment;
    this.phoneInput = phoneInput;
    this.popupWindow = popupWindow;
  }

  public void onClick(View view)
  {
    // On an invalid number a toast asks for a correct 11-digit mobile number, the popup closes and
    // nothing is added.
    if (!CommonMethods.isValidPhoneNumber(this.phoneInput.getText().toString()))
    {
      AppMethods.showToast("请输入11位正确的手机号码");
      this.popupWindow.dismiss();
      return;
    }
    this.popupWindow.dismiss();
    // Incrementing before building the ID makes IDs start at -1: the first added number gets -1
    // and the second gets -2. These match the keys the select-all handler rebuilds from 1 to
    // addedNumberCount.
    this.fragment.addedNumberCount = (1 + this.fragment.addedNumberCount);
    FriendItem friendItem = new FriendItem();
    // The display name uses the separate addedNumberIndex counter, which is bumped only after the
    // list refreshes.
    friendItem.setName("您手动添加的号码" + this.fragment.addedNumberIndex);
    friendItem.setPhoneNumber(this.phoneInput.getText().toString());
    friendItem.setID("-" + this.fragment.addedNumberCount);
    // Inserting at index 0 keeps all added numbers ahead of the loaded contacts, which the
    // select-all loops and the letter-bar offset rely on.
    this.fragment.allFriends.add(0, friendItem);
    this.fragment.selectedIds.add(Integer.valueOf(friendItem.getID()));
    this.fragment.selectAllText.setText("全部选择(" + this.fragment.selectedIds.size() + ")");
    // No adapter exists when contacts never loaded, so one is built here and the empty view is
    // swapped for the list.
    if (this.fragment.adapter == null)
    {
      this.fragment.adapter = new AnonymAdapter(this.fragment.allFriends, this.fragment.mActivity, false, this.fragment.selectListener, this.fragment.displayMode);
      this.fragment.friendListView.setAdapter(this.fragment.adapter);
      this.fragment.emptyView.setVisibility(View.GONE);
      this.fragment.friendListView.setVisibility(View.VISIBLE);
      AnonymAdapter.checkedStates.put(Integer.valueOf("-" + this.fragment.addedNumberCount), Boolean.valueOf(true));
    }
    else
    {
      AnonymAdapter.checkedStates.put(Integer.valueOf("-" + this.fragment.addedNumberCount), Boolean.valueOf(true));
    }
    if (this.fragment.addedNumberCount > 0)
    {
      for (int i = 1; i < this.fragment.addedNumberCount; i++)
      {
      }
    }
    this.fragment.adapter.notifyDataSetChanged();
    this.fragment.addedNumberIndex = (1 + this.fragment.addedNumberIndex);
    // Leaves the select-all tab in select mode, so its next tap checks everything instead of
    // clearing.
    this.fragment.canSelectAll = true;
  }
}
