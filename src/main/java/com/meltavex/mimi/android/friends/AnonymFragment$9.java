/*
 * Drives the alphabet letter bar. It maps a touch on the bar to one of 27 sections, jumps the
 * friend list to that section, and shows the section letter in an overlay while the finger is
 * down.
 */
package com.meltavex.mimi.android.friends;

import android.view.MotionEvent;
import android.view.View;
import com.meltavex.mimi.android.R;

class AnonymFragment$9
  implements View.OnTouchListener
{
  private AnonymFragment fragment;

  AnonymFragment$9(AnonymFragment fragment)
  {
    this.fragment = fragment;
  }

  public boolean onTouch(View view, MotionEvent event)
  {
    int section = 26;
    float f = this.fragment.letterBar.getHeight();
    // map the touch position onto one of the 27 letter sections
    int touched = (int)(event.getY() / f / 0.037037037F);
    // Touches above the bar map to section 0, and touches below it keep the default of 26.
    if (touched < 0)
      section = 0;
    else if (touched <= 26)
      section = touched;
    String str = String.valueOf(this.fragment.sectionLetters.charAt(section));
    int position = this.fragment.sectionIndexer.getPositionForSection(section);
    switch (event.getAction())
    {
    // Any other action hides the overlay.
    case MotionEvent.ACTION_DOWN:
      this.fragment.letterBar.setBackgroundResource(R.drawable.letter_bar_bg_pressed);
      this.fragment.letterOverlay.setVisibility(View.VISIBLE);
      this.fragment.letterText.setText(str);
      // The offset skips the addedNumberCount manually added rows kept at the top of the list.
      this.fragment.friendListView.setSelection(position + this.fragment.addedNumberCount);
      break;
    case MotionEvent.ACTION_MOVE:
      this.fragment.letterText.setText(str);
      this.fragment.friendListView.setSelection(position + this.fragment.addedNumberCount);
      break;
    default:
      this.fragment.letterBar.setBackgroundResource(R.drawable.letter_bar_bg_normal);
      this.fragment.letterOverlay.setVisibility(View.GONE);
      break;
    }
    // Consuming every event keeps the following move and up events coming to this listener.
    return true;
  }
}
