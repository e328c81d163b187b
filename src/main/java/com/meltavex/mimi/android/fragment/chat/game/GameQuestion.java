/*
 * Holds one game question for the selection list, and builds that list from a JSON array.
 * parseQuestions reads each object's content and level, marks questions above the player's level
 * as locked, and assigns a fixed heading by type and level. It also decides which rows start a
 * header group, and returns unlocked questions in input order, followed by locked ones.
 */
package com.meltavex.mimi.android.fragment.chat.game;

import com.meltavex.mimi.android.json.JsonArray;
import com.meltavex.mimi.android.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class GameQuestion {

	public String question = "";
	public String label;

	private int level;

	private int type = 1;

	public boolean showHeader = false;
	public boolean locked = false;

	public static List parseQuestions(JsonArray jsonQuestions, int currentLevel,
			int type) {
		List list = new ArrayList();
		// A null or empty array gives an empty list.
		if (jsonQuestions != null && jsonQuestions.size() > 0) {

			List unlocked = new ArrayList();
			List locked = new ArrayList();

			JsonObject[] questionArray = new JsonObject[jsonQuestions.size()];
			jsonQuestions.toArray(questionArray);
			JsonObject[] objects = questionArray;
			int count = questionArray.length;
			for (int i = 0; i < count; i++) {
				JsonObject jsonQuestion = objects[i];
				GameQuestion question = new GameQuestion();
				question.question = jsonQuestion.getString("content");
				// Only types 1 and 2 with levels 1 to 4 get a label; any other combination leaves
				// label null.
				question.type = type;

				// The level is read as a long and narrowed to int.
				question.level = (int) jsonQuestion.getLong("level");

				// 已锁定
				if (question.level > currentLevel) {
					// The comparison is strict, so a question at exactly currentLevel stays
					// unlocked.
					question.locked = true;
				}

				// 初始化label
				if (question.type == 1) {
					switch (question.level) {
					case 1:
						question.label = "你们是陌生人";
						break;
					case 2:
						question.label = "你们在了解期";
						break;
					case 3:
						question.label = "你们是好朋友";
						break;
					case 4:
						question.label = "你们无话不谈";
						break;
					}
				} else if (question.type == 2) {
					switch (question.level) {
					case 1:
						question.label = "你我初相识";
						break;
					case 2:
						question.label = "TA的朦胧美";
						break;
					case 3:
						question.label = "让我看真相";
						break;
					case 4:
						question.label = "坦诚相见";
						break;
					}
				}

				if (question != null) {
					if (question.locked) {
						// All locked questions share one header, placed on the first of them.
						if (locked.size() == 0) {
							question.showHeader = true;
						}
						locked.add(question);
					} else {
						// Unlocked headers compare only with the previous unlocked item. For
						// example, with currentLevel 2 and input levels 1,1,2,3,1, the unlocked
						// rows 1,1,2,1 get headers on the first, third and fourth, and the level 3
						// question gets the locked header.
						if (unlocked.size() == 0) {
							question.showHeader = true;
						} else {
							GameQuestion last = (GameQuestion) unlocked
									.get(unlocked.size() - 1);
							if (question.level != last.level) {
								question.showHeader = true;
							}
						}
						unlocked.add(question);
					}
				}
			}

			list.addAll(unlocked);
			list.addAll(locked);
		}
		return list;

	}

}
