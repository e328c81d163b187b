/*
 * Handles a dialog button press by starting two background services: one that reads contacts,
 * tagged with the FROM extra FROM_FEED, and one that observes contact changes, flagged as a manual
 * start.
 */
package com.meltavex.mimi.android.friends;

import android.content.DialogInterface;
import android.content.Intent;

import com.meltavex.mimi.android.service.ContactObserverService;
import com.meltavex.mimi.android.utils.ReadContactsService;

class AnonymFragment$11
  implements DialogInterface.OnClickListener
{
  private AnonymFragment fragment;

  AnonymFragment$11(AnonymFragment fragment)
  {
    this.fragment = fragment;
  }

  /**
   * The which argument is ignored, so every button this listener is attached to starts both
   * services.
   */
  public void onClick(DialogInterface dialog, int which)
  {
    Intent readIntent = new Intent(this.fragment.mActivity, ReadContactsService.class);
    readIntent.putExtra("FROM", "FROM_FEED");
    this.fragment.mActivity.startService(readIntent);
    Intent intent = new Intent(this.fragment.getActivity(), ContactObserverService.class);
    intent.putExtra("is_manual_start", true);
    this.fragment.getActivity().startService(intent);
  }
}
