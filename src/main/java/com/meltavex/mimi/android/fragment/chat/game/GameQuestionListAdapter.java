/*
 * List adapter for game questions: it copies a question list in, binds each row through a cached
 * ViewHolder, and tracks one selected position. Unlocked rows show a checkbox, and clicking one
 * updates selectedPosition and calls the listener through GameQuestionListAdapter$1. Locked rows
 * are disabled, and the first locked row carries a fixed header.
 */
package com.meltavex.mimi.android.fragment.chat.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import java.util.ArrayList;
import java.util.List;

public class GameQuestionListAdapter extends BaseAdapter {

	/**
	 * -1 means no row is selected; the row click handler sets it.
	 */
	int selectedPosition = -1;

	private List questions = new ArrayList();
	private Context mContext;

	GameQuestionListAdapter$OnQuestionSelectedListener listener;

	public GameQuestionListAdapter(Context context) {
		mContext = context;
	}

	private GameQuestion getQuestion(int position) {
		return (GameQuestion) questions.get(position);
	}

	public final void setOnQuestionSelectedListener(
			GameQuestionListAdapter$OnQuestionSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return this.questions.size();
	}

	@Override
	public Object getItem(int position) {
		return getQuestion(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GameQuestionListAdapter$ViewHolder viewHolder = null;
		// Recycled rows reuse their ViewHolder from the tag, so each branch below must reset every
		// view it changes.
		if (convertView == null) {
			viewHolder = new GameQuestionListAdapter$ViewHolder(this, (byte) 0);
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.game_question_item, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.question_title);
			viewHolder.row = convertView.findViewById(R.id.question_row);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.question_check);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.question_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GameQuestionListAdapter$ViewHolder) convertView.getTag();
		}

		GameQuestion question = getQuestion(position);
		if (question.locked) {
			if (question.showHeader) {
				viewHolder.title.setVisibility(View.VISIBLE);
				viewHolder.title.setText("完成游戏，解锁以下劲爆题目:");
			} else {
				viewHolder.title.setVisibility(View.GONE);
			}
			viewHolder.checkBox.setVisibility(View.GONE);
			viewHolder.row.setEnabled(false);
			// Clears any listener left on a row view recycled from an unlocked question.
			viewHolder.row.setOnClickListener(null);
		} else {
			if (question.showHeader) {
				viewHolder.title.setVisibility(View.VISIBLE);
				viewHolder.title.setText(question.label);
			} else {
				viewHolder.title.setVisibility(View.GONE);
			}
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.row.setEnabled(true);
			viewHolder.row.setOnClickListener(new GameQuestionListAdapter$1(this, position, question));
			// Set in both branches because a recycled checkbox keeps its previous state.
			if (position == selectedPosition) {
				viewHolder.checkBox.setChecked(true);
			} else {
				viewHolder.checkBox.setChecked(false);
			}
		}

		String content = question.question;

		viewHolder.content.setText(content);

		return convertView;
	}

	public final void setQuestions(List questions) {
		// A null list is ignored and the current questions stay; otherwise the items are copied
		// into the adapter's own list.
		if (questions != null) {
			this.questions.clear();
			this.questions.addAll(questions);
			notifyDataSetChanged();
		}
	}

	/**
	 * Resets the selection to none without calling notifyDataSetChanged, so rows show the change
	 * the next time they are bound.
	 */
	public final void clearSelection(int position) {
		this.selectedPosition = -1;
	}
}
