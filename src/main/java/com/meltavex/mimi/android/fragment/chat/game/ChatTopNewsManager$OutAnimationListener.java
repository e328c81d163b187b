/*
 * Animation listener set on a regular news item's exit animation. Only the end callback acts: it
 * posts a runnable to the news view that sets the view to GONE. If getView() returns null at that
 * point, nothing is posted and the view is left as it is.
 */
package com.meltavex.mimi.android.fragment.chat.game;

import android.view.View;
import android.view.animation.Animation;

class ChatTopNewsManager$OutAnimationListener
  implements Animation.AnimationListener
{
  private final ChatGameNews news;

  private ChatTopNewsManager$OutAnimationListener(ChatGameNews news)
  {
    this.news = news;
  }

  ChatTopNewsManager$OutAnimationListener(ChatGameNews news, byte unused)
  {
    this(news);
  }

  public void onAnimationEnd(Animation animation)
  {
    View view = this.news.getView();
    if (view == null)
      return;
    view.post(new ChatTopNewsManager$OutAnimationListener$1(this, view));
  }

  public void onAnimationRepeat(Animation animation)
  {
  }

  public void onAnimationStart(Animation animation)
  {
  }
}
