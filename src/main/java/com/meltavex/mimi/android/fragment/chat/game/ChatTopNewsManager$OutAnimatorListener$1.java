/*
 * Runnable posted after a quick news exit animator ends. It clears the item's dismissed flag and
 * stops its frame animation when one is set.
 */
package com.meltavex.mimi.android.fragment.chat.game;

class ChatTopNewsManager$OutAnimatorListener$1
  implements Runnable
{
  private ChatTopNewsManager$OutAnimatorListener listener;

  ChatTopNewsManager$OutAnimatorListener$1(ChatTopNewsManager$OutAnimatorListener listener)
  {
    this.listener = listener;
  }

  public void run()
  {
    this.listener.news.dismissed = false;
    if (this.listener.news.frameAnimation != null)
      this.listener.news.frameAnimation.stop();
  }
}
