/*
 * Loads the device contacts into the fragment off the UI thread, then updates the fragment's views
 * with the result. doInBackground replaces allFriends. onPostExecute then runs on the UI thread
 * and either shows an empty-address-book message or binds a new AnonymAdapter and notifies the
 * fragment, and finally marks it loaded.
 */
package com.meltavex.mimi.android.friends;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;

import com.meltavex.mimi.android.utils.Methods;

class AnonymFragment$3 extends AsyncTask<Object, Object, Boolean>
{
  private AnonymFragment fragment;

  AnonymFragment$3(AnonymFragment fragment)
  {
    this.fragment = fragment;
  }

  protected Boolean doInBackground(Object... params)
  {
    this.fragment.allFriends = this.fragment.loadContacts();
    // The Boolean result is unused; onPostExecute always receives null.
    return null;
  }

  protected void onPostExecute(Boolean result)
  {
    super.onPostExecute(result);
    // The task can finish after the user has left, so views are touched only while the fragment is
    // still attached; otherwise setLoaded is skipped too.
    if (Methods.isFragmentAttached(this.fragment))
    {
      if (this.fragment.allFriends.size() <= 0)
      {
        this.fragment.hasContacts = false;
        this.fragment.friendListView.setVisibility(View.GONE);
        this.fragment.tabLayout.setVisibility(View.GONE);
        this.fragment.letterBar.setVisibility(View.GONE);
        this.fragment.emptyView.setVisibility(View.VISIBLE);
        this.fragment.emptyView.setGravity(Gravity.CENTER);
        this.fragment.emptyView.setTextColor(Color.BLACK);
        // The message tells the user there are no contacts in their address book.
        this.fragment.emptyView.setText("您的通讯录中没有联系人");
      }
      else
      {
        this.fragment.hasContacts = true;
        this.fragment.adapter = new AnonymAdapter(this.fragment.allFriends, this.fragment.mActivity, false, this.fragment.selectListener, this.fragment.displayMode);
        this.fragment.friendListView.setAdapter(this.fragment.adapter);
        if (this.fragment.allFriends.size() > 0)
          AnonymFragment.onContactsLoaded(this.fragment);
      }
      this.fragment.setLoaded(true);
    }
  }

  protected void onPreExecute()
  {
  }
}
