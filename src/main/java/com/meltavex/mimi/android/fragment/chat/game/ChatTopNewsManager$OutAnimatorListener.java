/*
 * Animator listener added to a quick news item's exit animator. Only the end callback acts: it
 * posts a runnable to the news view that clears the item's dismissed flag and stops its frame
 * animation. When getView() returns null, nothing is posted.
 */
package com.meltavex.mimi.android.fragment.chat.game;

import android.view.View;

import com.nineoldandroids.animation.Animator;

class ChatTopNewsManager$OutAnimatorListener
  implements Animator.AnimatorListener
{
  final ChatGameNews news;

  private ChatTopNewsManager$OutAnimatorListener(ChatGameNews news)
  {
    this.news = news;
  }

  ChatTopNewsManager$OutAnimatorListener(ChatGameNews news, byte unused)
  {
    this(news);
  }

  public void onAnimationCancel(Animator animator)
  {
  }

  public void onAnimationEnd(Animator animator)
  {
    View view = this.news.getView();
    if (view == null)
      return;
    view.post(new ChatTopNewsManager$OutAnimatorListener$1(this));
  }

  public void onAnimationRepeat(Animator animator)
  {
  }

  public void onAnimationStart(Animator animator)
  {
  }
}
