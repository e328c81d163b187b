package com.meltavex.mimi.android.fragment.chat.game;

import android.view.View;

/**
 * Sets the view to GONE when run, after the exit animation callback has returned.
 */
class ChatTopNewsManager$OutAnimationListener$1
  implements Runnable
{
  private View view;

  ChatTopNewsManager$OutAnimationListener$1(ChatTopNewsManager$OutAnimationListener listener, View view)
  {
    this.view = view;
  }

  public void run()
  {
    this.view.setVisibility(View.GONE);
  }
}
