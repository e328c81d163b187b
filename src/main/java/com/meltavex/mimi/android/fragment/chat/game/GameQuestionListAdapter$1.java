/*
 * Click handler for an unlocked row. It records the row's position as the selection, passes the
 * question text to the listener if one is set, and redraws the list so that only that row's
 * checkbox is checked.
 */
package com.meltavex.mimi.android.fragment.chat.game;

import android.view.View;

class GameQuestionListAdapter$1
  implements View.OnClickListener
{
  private GameQuestionListAdapter adapter;
  private int position;
  private GameQuestion question;

  GameQuestionListAdapter$1(GameQuestionListAdapter adapter, int position, GameQuestion question)
  {
    this.adapter = adapter;
    this.position = position;
    this.question = question;
  }

  public void onClick(View view)
  {
    this.adapter.selectedPosition = this.position;
    if (this.adapter.listener != null)
      this.adapter.listener.onQuestionSelected(this.question.question);
    this.adapter.notifyDataSetChanged();
  }
}
