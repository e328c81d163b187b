/*
 * Callback that receives the text of the question the user tapped.
 */
package com.meltavex.mimi.android.fragment.chat.game;

public abstract interface GameQuestionListAdapter$OnQuestionSelectedListener
{
  public abstract void onQuestionSelected(String question);
}
