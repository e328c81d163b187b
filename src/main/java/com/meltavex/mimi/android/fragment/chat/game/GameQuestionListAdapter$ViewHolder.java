/*
 * Caches a question row's four views on the row via setTag, so getView looks them up only once per
 * inflated row.
 */
package com.meltavex.mimi.android.fragment.chat.game;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

class GameQuestionListAdapter$ViewHolder
{
  TextView title;
  View row;
  CheckBox checkBox;
  TextView content;

  private GameQuestionListAdapter$ViewHolder(GameQuestionListAdapter adapter)
  {
  }

  GameQuestionListAdapter$ViewHolder(GameQuestionListAdapter adapter, byte unused)
  {
    this(adapter);
  }
}
