package com.meltavex.mimi.android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.fragment.chat.game.ChatGameHistory;
import com.meltavex.mimi.android.fragment.chat.game.ChatGameManager;
import com.meltavex.mimi.android.fragment.chat.game.DareDialog;
import com.meltavex.mimi.android.fragment.chat.game.TruthDialog;
import com.meltavex.mimi.android.fragment.chat.views.RemainTimer;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.talk.chat.ChatLog;
import com.meltavex.mimi.android.utils.ImagePickUtil;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mobile.android.network.talk.db.module.bibi.ChatGame;
import com.meltavex.mobile.android.network.talk.db.orm.query.Delete;
import com.meltavex.mobile.android.network.talk.eventhandler.NoArgDBRequest;
import com.meltavex.mobile.android.network.talk.eventhandler.actions.DBEvent;
import com.meltavex.mobile.android.utils.AppMethods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Rows for the session's active games, kept sorted by comparator so that state-1 games come first.
 * getView relies on this order to draw one section header per group.
 */
class ChatSettingActivity$GameListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Holds ChatGameHistory entries. Each entry owns at most one running timer, which is cancelled
	 * whenever the entry is removed or rebound.
	 */
	ArrayList items;
	
	final ChatSettingActivity activity;

	public ChatSettingActivity$GameListAdapter(ChatSettingActivity activity, Context context) {
		super();
		this.activity = activity;
		mContext = context;
		items = new ArrayList();
	}

	/**
	 * Removes the first entry with the given gameId and cancels its timer. An unknown id changes
	 * nothing.
	 */
	public final void removeGameById(String gameId) {
		ChatGameHistory chatGameItem = null;
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			ChatGameHistory item = (ChatGameHistory) iter.next();
			if (item.game.gameId.equals(gameId)) {
				chatGameItem = item;
				break;
			}
		}

		if (chatGameItem != null) {
			if (chatGameItem.timer != null) {
				chatGameItem.timer.cancel();
				chatGameItem.timer = null;
			}
			items.remove(chatGameItem);
			Collections.sort(items, comparator);
			notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the last entry with the same gameId, cancelling its timer. The new entry is
	 * re-added only if still active, so an update to an expired state removes the row. Null items
	 * or null games are ignored.
	 */
	public final void addOrUpdate(ChatGameHistory item) {
		if (item != null && item.game != null) {
			ChatGameHistory oldChatGameItem = null;
			for (Iterator iter = items.iterator(); iter.hasNext();) {
				ChatGameHistory ogame = (ChatGameHistory) iter.next();
				if (ogame.game.gameId.equals(item.game.gameId)) {
					oldChatGameItem = ogame;
				}
			}

			if (oldChatGameItem != null) {
				if (oldChatGameItem.timer != null) {
					oldChatGameItem.timer.cancel();
					oldChatGameItem.timer = null;
				}
				items.remove(oldChatGameItem);
			}

			if (ChatSettingActivity.isGameActive(item.game)) {
				items.add(item);
			}
			Collections.sort(items, comparator);
			notifyDataSetChanged();
		}
	}

	/**
	 * Orders by group first (localState at most 1 before localState above 1), then by localState
	 * ascending. Example: states [5, 1, 3] sort to [1, 3, 5].
	 */
	private Comparator comparator = new Comparator() {
		@Override
		public int compare(Object o1, Object o2) {
			ChatGameHistory x = (ChatGameHistory) o1;
			ChatGameHistory y = (ChatGameHistory) o2;
			int type1 = (x.game.localState > 1) ? 2 : 1;
			int type2 = (y.game.localState > 1) ? 2 : 1;
			if (type1 - type2 == 0) {
				return x.game.localState - y.game.localState;
			} else {
				return type1 - type2;
			}
		}
	};

	/**
	 * A null or empty list leaves the current items unchanged.
	 */
	public final void setGames(List games) {
		if (games != null && games.size() > 0) {
			items.clear();
			items.addAll(games);
			Collections.sort(items, comparator);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatSettingActivity$GameListAdapter$ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ChatSettingActivity$GameListAdapter$ViewHolder(
					this);
			convertView = View.inflate(mContext, R.layout.chatgame_item, null);
			viewHolder.sectionHeader = (TextView) convertView
					.findViewById(R.id.section_type);
			viewHolder.typeIcon = (ImageView) convertView
					.findViewById(R.id.game_type_icon);
			viewHolder.container = (RelativeLayout) convertView
					.findViewById(R.id.game_container);
			viewHolder.typeText = (TextView) convertView
					.findViewById(R.id.game_type_text);
			viewHolder.questionText = (TextView) convertView
					.findViewById(R.id.game_question_text);
			viewHolder.timerText = (TextView) convertView
					.findViewById(R.id.game_timer_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChatSettingActivity$GameListAdapter$ViewHolder) convertView
					.getTag();
		}

		final ChatGameHistory chatGameItem = (ChatGameHistory) items
				.get(position);
		String title;
		if (chatGameItem.game.localState == 1) {
			title = "进行中的游戏";
		} else {
			title = "消失中的游戏,单击可查看对方的结果";
		}
		String gameName;
		int iconId;
		// A header appears on the first row and wherever the group differs from the previous row.
		// This assumes items are sorted by comparator.
		if (position == 0) {
			viewHolder.sectionHeader.setVisibility(View.VISIBLE);
			viewHolder.sectionHeader.setText(title);
		} else {
			ChatGameHistory lastChatGameItem = (ChatGameHistory) items
					.get(position - 1);
			int type1 = (lastChatGameItem.game.localState > 1) ? 2 : 1;
			int type2 = (chatGameItem.game.localState > 1) ? 2 : 1;
			boolean isSameType = type1 == type2;
			if (isSameType) {
				viewHolder.sectionHeader.setVisibility(View.GONE);
			} else {
				viewHolder.sectionHeader.setText(title);
				viewHolder.sectionHeader.setVisibility(View.VISIBLE);
			}
		}
		if (chatGameItem.game.type == 1) {
			gameName = "真心话";
			iconId = R.drawable.icon_truth_game;
		} else {
			gameName = "大冒险";
			iconId = R.drawable.icon_dare_game;
		}

		viewHolder.typeIcon.setImageResource(iconId);
		viewHolder.typeText.setText(gameName);
		viewHolder.questionText.setText(chatGameItem.game.question);
		// Only state-1 games get the long-click refuse menu and the one-hour countdown.
		if (chatGameItem.game.localState == 1) {
			viewHolder.container
					.setOnLongClickListener(new View.OnLongClickListener() {
						public boolean onLongClick(View v) {
							final int type = chatGameItem.game.type;
							final String sessionId = chatGameItem.game.sessionId;
							final String gameId = chatGameItem.game.gameId;
							final String[] items = { "拒绝此题", "取消操作" };
							AlertDialog.Builder builder = new AlertDialog.Builder(
									activity);
							builder.setTitle("游戏操作");
							builder.setItems(items,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											String item = items[which];
											// On success the row is removed and the local record
											// deleted. The progress dialog is dismissed either
											// way.
											if (item.equals("拒绝此题")) {
												activity.showProgress("请求处理中,,,");
												ServiceProvider
														.refuseGame(type, sessionId, gameId,
																new INetResponse() {
																	@Override
																	public final void onResponse(
																			INetRequest request,
																			JsonValue response) {
																		final JsonObject jsonObject = (JsonObject) response;
																		activity.runOnUiThread(new Runnable() {
																					@Override
																					public void run() {
																						if (ServiceError
																								.noError(jsonObject)) {
																							activity.removeGame(gameId);
																							DBEvent.sendDbRequest(new NoArgDBRequest() {
																												@Override
																												public final void dbOperation() {
																													new Delete()
																															.from(ChatGame.class)
																															.where("game_id = ?",
																																	gameId)
																															.execute();
																												}
																											});
																						}
																						if (activity.mProgressDialog != null
																								&& activity.mProgressDialog
																										.isShowing()) {
																							activity.mProgressDialog.dismiss();
																						}
																					}
																				});
																	}
																});
											}
										}
									});
							builder.create();
							builder.show();
							return true;
						}
					});

			viewHolder.container
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Own questions can only wait for the other side's reply
							if (chatGameItem.game.isGameOwner == 1) {
								AppMethods.showToast("正在等待对方回复");
								return;
							}
							if (chatGameItem.game.type == 1) {
								final ChatGame game = chatGameItem.game;
								final TruthDialog dialog = new TruthDialog(activity);
								dialog.setQuestion(game.question);
								dialog.setTitleText(R.string.game_answer_me);
								// In this dialog the confirm listener only closes it. The cancel
								// listener is the one that sends the typed answer.
								dialog.setConfirmListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
								dialog.setCancelListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										final String answerText = dialog.getText();
										activity.showProgress("正在发送……");
										ServiceProvider.replyTruthGame(game.gameId,
												answerText, new INetResponse() {
													@Override
													public final void onResponse(
															INetRequest request,
															JsonValue response) {
														ChatLog.log(
																"replyTruthGame response = %s",
																response.toJsonString());
														if (ServiceError
																.noError((JsonObject) response)) {
															DBEvent.sendDbRequest(new NoArgDBRequest() {
																@Override
																public final void dbOperation() {
																	// Saving state 5 with readTime set to now moves the
																	// game into its three-minute reading window.
																	game.replyTime = System
																			.currentTimeMillis();
																	game.readTime = System
																			.currentTimeMillis();
																	game.localState = 5;
																	game.replyAnswerText = answerText;
																	game.save();
																	activity.runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			activity.hideProgress();
																			final TruthDialog dialog = new TruthDialog(
																					activity);
																			dialog.setQuestion(game.question);
																			dialog.showAnswers(
																					game.fromAnswerText,
																					game.replyAnswerText,
																					game.isGameOwner == 1);
																			dialog.showCountDown(ChatGameManager
																					.readTimeoutMillis);
																			dialog.setConfirmListener(new OnClickListener() {
																				@Override
																				public void onClick(
																						View v) {
																					dialog.dismiss();
																				}
																			});
																			dialog.show();
																			if (game.localState != 5) {
																				DBEvent.sendDbRequest(new NoArgDBRequest() {
																					@Override
																					public final void dbOperation() {
																						game.readTime = System
																								.currentTimeMillis();
																						game.localState = 5;
																						game.save();
																						ChatGameManager
																								.getInstance()
																								.onGameStateChanged(
																										game);
																					}
																				});
																				ServiceProvider
																						.readGame(game.gameId,
																								null);
																			}
																		}
																	});
																	ChatGameManager
																			.getInstance()
																			.onGameStateChanged(
																					game);
																}
															});
														} else {
															activity.runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	activity.hideProgress();
																}
															});
														}
													}
												});
									}
								});
								dialog.show();
							} else if (chatGameItem.game.type == 2) {
								final ChatGame game = chatGameItem.game;
								final DareDialog dialog = new DareDialog(activity);
								dialog.showMessage(game.question);
								dialog.setTitleText(R.string.game_start_try);
								dialog.loadFirstImage(game.fromAnswerImg);
								dialog.setConfirmListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
								dialog.setCancelListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										// Remembered on the activity, which finishes the reply in
										// onActivityResult after capture and crop.
										activity.pendingGame = game;
										activity.pendingImageUri = ImagePickUtil
												.captureImageDefault(activity);
									}
								});
								dialog.show();
							}
						}
					});

			// Remaining part of the hour since sendTime; this is negative once expired. Example: a
			// game sent 20 minutes ago gives 3600000 − 1200000 = 2400000 ms.
			final long dlt = chatGameItem.game.sendTime + 3600000L
					- System.currentTimeMillis();
			// Each bind builds a fresh timer against the view this row now uses. Any old timer is
			// cancelled first, so one item never runs two.
			if (chatGameItem.timer == null) {
				chatGameItem.timer = new RemainTimer(dlt, 1000);
				chatGameItem.timer.bind(activity, viewHolder.timerText,
						chatGameItem.game, chatGameItem.game.sendTime, 3600000L);
				chatGameItem.timer.start();
			} else {
				chatGameItem.timer.cancel();
				chatGameItem.timer.reset();
				chatGameItem.timer = null;
				chatGameItem.timer = new RemainTimer(dlt, 1000);
				chatGameItem.timer.bind(activity, viewHolder.timerText,
						chatGameItem.game, chatGameItem.game.sendTime, 3600000L);
				chatGameItem.timer.start();
			}
		} else {
			int localState = chatGameItem.game.localState;
			// State 3 shows a waiting label with no countdown. Only state 5 counts down three
			// minutes from readTime.
			if (localState == 3) {
				viewHolder.timerText.setText("待查看");
			} else if (localState == 5) {
				final long dlt = chatGameItem.game.readTime + 180000L
						- System.currentTimeMillis();
				if (chatGameItem.timer == null) {
					chatGameItem.timer = new RemainTimer(dlt, 1000);
					chatGameItem.timer.bind(activity, viewHolder.timerText,
							chatGameItem.game, chatGameItem.game.readTime, 180000L);
					chatGameItem.timer.start();
				} else {
					chatGameItem.timer.cancel();
					chatGameItem.timer = null;
					chatGameItem.timer = new RemainTimer(dlt, 1000);
					chatGameItem.timer.bind(activity, viewHolder.timerText,
							chatGameItem.game, chatGameItem.game.readTime, 180000L);
					chatGameItem.timer.start();
				}
			} else {
				viewHolder.timerText.setText("");
			}

			viewHolder.container
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (chatGameItem.game.type == 1) {
								final ChatGame game = chatGameItem.game;
								long remainTime = 0L;
								// Uses the row's running countdown if there is one, otherwise a
								// full 180000 ms (3 minutes).
								if (chatGameItem.timer != null) {
									remainTime = chatGameItem.timer.remainingTime;
								} else {
									remainTime = 180000L;
								}
								final TruthDialog dialog = new TruthDialog(activity);
								dialog.setQuestion(game.question);
								dialog.showAnswers(game.fromAnswerText,
										game.replyAnswerText,
										game.isGameOwner == 1);
								dialog.showCountDown(remainTime);
								dialog.setConfirmListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
								dialog.show();
								// Opening a game that is not yet in state 5 marks it read, both
								// locally and on the server, which starts its three-minute window.
								if (game.localState != 5) {
									DBEvent.sendDbRequest(new NoArgDBRequest() {
										@Override
										public final void dbOperation() {
											game.readTime = System
													.currentTimeMillis();
											game.localState = 5;
											game.save();
											ChatGameManager.getInstance()
													.onGameStateChanged(game);
										}
									});

									ServiceProvider.readGame(game.gameId, null);
								}
							} else if (chatGameItem.game.type == 2) {
								final ChatGame game = chatGameItem.game;
								long remainTime = 0L;
								if (chatGameItem.timer != null) {
									remainTime = chatGameItem.timer.remainingTime;
								} else {
									remainTime = 180000L;
								}
								final DareDialog dialog = new DareDialog(activity);
								dialog.showMessage(game.question);
								dialog.showCountDown(remainTime);
								if (game.isGameOwner == 1) {
									dialog.loadSecondImage(game.replyAnswerImg);
								} else {
									dialog.loadSecondImage(game.fromAnswerImg);
								}
								dialog.show();
								if (game.localState != 5) {
									DBEvent.sendDbRequest(new NoArgDBRequest() {
										@Override
										public final void dbOperation() {
											game.readTime = System
													.currentTimeMillis();
											game.localState = 5;
											game.save();
											ChatGameManager.getInstance()
													.onGameStateChanged(game);
										}
									});

									ServiceProvider.readGame(game.gameId, null);
								}
							}
						}
					});
			// Rows are recycled, so a long-click listener set earlier for a state-1 game must be
			// cleared here.
			viewHolder.container.setOnLongClickListener(null);
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
}
