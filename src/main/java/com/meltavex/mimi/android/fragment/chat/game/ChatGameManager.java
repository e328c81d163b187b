/*
 * Keeps a session's chat games in step between the local database and the server, and passes game
 * events to registered observers. Loading reads the stored games inside a DB request, fetches the
 * server list, merges the two with mergeChatGames, saves the result and may post a summary notice.
 * Each game's localState decides what the merge keeps, what is deleted as expired and which
 * observer callbacks fire. One shared instance comes from getInstance, and its observer list is
 * its only instance state.
 */
package com.meltavex.mimi.android.fragment.chat.game;

import android.text.TextUtils;

import com.meltavex.mimi.android.json.JsonArray;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.talk.chat.ChatLog;
import com.meltavex.mimi.android.talk.chat.ChatSessionManager;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mobile.android.network.talk.db.BiBiTalkDAO;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiSession;
import com.meltavex.mobile.android.network.talk.db.module.bibi.ChatGame;
import com.meltavex.mobile.android.network.talk.db.orm.Model;
import com.meltavex.mobile.android.network.talk.eventhandler.NoArgDBRequest;
import com.meltavex.mobile.android.network.talk.eventhandler.actions.DBEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatGameManager implements ChatGameState {
	
	/**
	 * Copy-on-write, so each notify loop walks a snapshot and observers can be added or removed
	 * while callbacks run.
	 */
	private List observers = new CopyOnWriteArrayList();
	
	/**
	 * 发送游戏问题后，如果没有收到对方回复，超时时间，超过此时间，游戏失效
	 */
	public static int sendTimeoutMillis = 1 * 60 * 60 * 1000 ;
	
	/**
	 * 回复游戏问题后，超过此时间，游戏失效
	 */
	public static int readTimeoutMillis = 3 * 60 * 1000;
	
	/**
	 * The instance is created when getInstance first loads this class, and JVM class
	 * initialization makes that happen once.
	 */
	static class ChatGameManagerInstanceHolder {
		public static ChatGameManager instance = new ChatGameManager();
		
		private ChatGameManagerInstanceHolder() {
		}
	}
	
	public static interface IOnLoadChatGamesListener {
		public void onLoadSuccess(List chatGames);
		
		public void onLoadFailed();
	}
	
	public static interface IOnChatGameObserver {
		public void onNotify(String message);
		
		public void onUpdate(ChatGame game);
		
		public void onReceive(ChatGame game);
	}
	
	/**
	 * local may be null; server may not. A server game matched in local through ChatGame's equals
	 * updates that local object in place, and the local answers stay wherever the server's answers
	 * are empty. The result lists pending games first, then answered ones. Local state-1 games
	 * that the server no longer returns are dropped.
	 */
	public static List mergeChatGames(List local, List server) {
		ChatLog.print("mergeChatGames local.size = %d  server.size = %d", local == null ? 0 : local.size(), server.size());
		List result = new ArrayList();
		List sendingChatGames = new ArrayList();
		List answeredChatGames = new ArrayList();
		for (Iterator iter = server.iterator();iter.hasNext();) {
			ChatGame game = (ChatGame)iter.next();
			ChatGame temp = game;
			if (local != null && local.contains(game)) {
				temp = (ChatGame)local.get(local.indexOf(temp));
				temp.sessionId = game.sessionId;
				temp.type = game.type;
				temp.isGameOwner = game.isGameOwner;
				temp.question = game.question;
				temp.sendTime = game.sendTime;
				temp.replyTime = game.replyTime;
				if (!TextUtils.isEmpty(game.fromAnswerText)) {
					temp.fromAnswerText = game.fromAnswerText;
				}
				if (!TextUtils.isEmpty(game.fromAnswerImg)) {
					temp.fromAnswerImg = game.fromAnswerImg;
				}
				if (!TextUtils.isEmpty(game.replyAnswerText)) {
					temp.replyAnswerText = game.replyAnswerText;
				}
				if (!TextUtils.isEmpty(game.replyAnswerImg)) {
					temp.replyAnswerImg = game.replyAnswerImg;
				}
				// Server status 1 resets the game to state 1. Status 2 sets state 3, but a local
				// state of 5 or more is kept, so a read game is not moved back.
				switch (game.status) {
				case 1:
					temp.localState = 1;
					break;
				case 2:
					if (temp.localState < 5) {
						temp.localState = 3;
					}
					temp.status = 2;
					break;
				default:
					break;
				}
			}
			// A state-1 game stays only inside the send timeout. Sent 30 minutes ago, it stays
			// (1,800,000 < 3,600,000); sent 2 hours ago, it is left out. A future sendTime is
			// first clamped to now, so the age is never negative.
			if (temp.localState == 1) {
				if (temp.sendTime > System.currentTimeMillis()) {
					temp.sendTime = System.currentTimeMillis();
				}
				ChatLog.print("mergeChatGames current - sendTime = %s", (System.currentTimeMillis() - temp.sendTime) + "");
				if ((System.currentTimeMillis() - temp.sendTime) < sendTimeoutMillis) {
					if (!sendingChatGames.contains(temp)) {
						sendingChatGames.add(temp);
					}
					continue;
				}
			} else if (temp.localState == 3) {
				answeredChatGames.add(temp);
				continue;
			} else if (temp.localState == 5) {
				answeredChatGames.add(temp);
			}
		}
		// The second pass adds local games the first pass missed: state 3 always, state 5 only
		// within the read timeout, each at most once.
		if (local != null && !local.isEmpty()) {
			for (Iterator iter = local.iterator();iter.hasNext();) {
				ChatGame temp = (ChatGame)iter.next();
				if (temp.localState == 1) {
					continue;
				} else if (temp.localState == 3) {
					if (!answeredChatGames.contains(temp)) {
						answeredChatGames.add(temp);
					}
					continue;
				} else if (temp.localState == 5) {
					if (System.currentTimeMillis() - temp.readTime < readTimeoutMillis) {
						if (!answeredChatGames.contains(temp)) {
							answeredChatGames.add(temp);
						}
						continue;
					}
				}
			}
		}
		result.addAll(sendingChatGames);
		result.addAll(answeredChatGames);
		ChatLog.print("mergeChatGames result.size = %d", result.size());
		return result;
	}
	
	/**
	 * Copies src onto dst, overwriting answers only with non-empty values, and also copies
	 * content. Status 0 maps to localState 1, 1 to 3 and 2 to 4. Any other status leaves
	 * dst.localState unchanged.
	 */
	public static void copyGame(ChatGame dst, ChatGame src) {
		dst.sessionId = src.sessionId;
		dst.type = src.type;
		dst.isGameOwner = src.isGameOwner;
		dst.question = src.question;
		dst.sendTime = src.sendTime;
		dst.replyTime = src.replyTime;
		if (!TextUtils.isEmpty(src.fromAnswerText)) {
			dst.fromAnswerText = src.fromAnswerText;
		}
		if (!TextUtils.isEmpty(src.fromAnswerImg)) {
			dst.fromAnswerImg = src.fromAnswerImg;
		}
		if (!TextUtils.isEmpty(src.replyAnswerText)) {
			dst.replyAnswerText = src.replyAnswerText;
		}
		if (!TextUtils.isEmpty(src.replyAnswerImg)) {
			dst.replyAnswerImg = src.replyAnswerImg;
		}
		dst.content = src.content;
		switch (src.status) {
		case 0:
			dst.localState = 1;
			break;
		case 1:
			dst.localState = 3;
			break;
		case 2:
			dst.localState = 4;
			break;
		default:
			break;
		}
	}
	
	/**
	 * If checkOpponentReply already posted a notice, the server is not asked. Otherwise the server
	 * list is fetched with count notices on and no listener.
	 */
	public final void loadLocalChatGames(String sessionId) {
		final String session = sessionId;
		DBEvent.sendDbRequest(new NoArgDBRequest() {
			@Override
			public void dbOperation() {
				List localChatGames = BiBiTalkDAO.getChatGamesBySessionId(session);
				if (!checkOpponentReply(session, localChatGames)) {
					requestChatGamesFromNet(session, localChatGames, true, null);
				}
			}
		});
	}
	
	/**
	 * A failed response only calls onLoadFailed and saves nothing. On success the parsed list is
	 * merged and saved in a second DB request, and the listener gets the merged list from inside
	 * that request.
	 */
	public final void requestChatGamesFromNet(final String sessionId, final List localChatGames, final boolean notifyWithNumber, final IOnLoadChatGamesListener l) {
		ServiceProvider.getChatGames(sessionId, new INetResponse() {
			
			@Override
			public void onResponse(INetRequest arg0, JsonValue json) {
				ChatLog.log("loadChatGamesFromNet response = %s", json.toJsonString());
				JsonObject jsonObj = (JsonObject)json;
				if (!ServiceError.isSuccess(jsonObj, !notifyWithNumber)) {
					if (l != null) {
						l.onLoadFailed();
					}
					return;
				}
				final List serverChatGames = parseChatGames(ChatGameManager.this, jsonObj);
				DBEvent.sendDbRequest(new NoArgDBRequest() {
					@Override
					public void dbOperation() {
						List chatGames = mergeChatGames(localChatGames, serverChatGames);
						Model.transactionSave(chatGames);
						if (l != null) {
							l.onLoadSuccess(chatGames);
						}
						// An answered game (state 3) wins over the count. Two state-1 games with
						// isGameOwner 0 and no answered game post the count notice with 2, but one
						// answered game posts the answered notice instead. A zero count posts
						// nothing.
						if (notifyWithNumber) {
							int gameCount = 0;
							String notify = null;
							for (Iterator iter = chatGames.iterator();iter.hasNext();) {
								ChatGame chatGame = (ChatGame)iter.next();
								if (chatGame.localState == 1 && chatGame.isGameOwner == 0) {
									gameCount ++;
								} else if (chatGame.localState == 3) {
									notify = "对方回答了游戏";
								}
							}
							if (TextUtils.isEmpty(notify)) {
								if (gameCount > 0) {
									notifyObserversOnNotify(sessionId, String.format("%d个未答游戏", gameCount));
								}
							} else {
								notifyObserversOnNotify(sessionId, notify);
							}
						}
					}
				});
			}
		});
	}
	
	/**
	 * Uses the first non-zero localState in list order, replaced by 3 only when it is 4 and a
	 * later game is 3. For example, states 0, 4, 1, 3 end at 3 and post the answered notice. A
	 * result of 4 posts the rejected notice. Either notice returns true; anything else, including
	 * an empty list, returns false. The list must not be null.
	 */
	public final boolean checkOpponentReply(String sessionId, List localChatGames) {
		int maxState = 0;
		
		for (Iterator iter = localChatGames.iterator();iter.hasNext();) {
			ChatGame chatGame = (ChatGame)iter.next();
			if (maxState == 0) {
				maxState = chatGame.localState;
			} else if (maxState == 4 && chatGame.localState == 3) {
				maxState = 3;
			}
		}
		if (maxState == 4) {
			notifyObserversOnNotify(sessionId, "对方拒绝了游戏");
			return true;
		} else if (maxState == 3) {
			notifyObserversOnNotify(sessionId, "对方回答了游戏");
			return true;
		}
		return false;
	}
	
	
	/**
	 * Always asks the server, posts no count notice and reports to the listener. The request is
	 * issued before deleteExpiredGames removes the expired rows.
	 */
	public final void loadChatGames(String sessionId, final IOnLoadChatGamesListener l) {
		final String session = sessionId;
		DBEvent.sendDbRequest(new NoArgDBRequest() {
			@Override
			public void dbOperation() {
				List localChatGames = BiBiTalkDAO.getChatGamesBySessionId(session);
				requestChatGamesFromNet(session, localChatGames, false, l);
				deleteExpiredGames(localChatGames);
			}
		});
	}
	
	/**
	 * Returns an empty list when games is missing or empty. Answers are read as text for type 1
	 * and into the image fields for type 2; other types get none. Status 1 maps to localState 1
	 * and status 2 to 3; other statuses leave the default.
	 */
	private static List parseChatGames(ChatGameManager manager, JsonObject json) {
		List chatGames = new ArrayList();
		JsonArray jsonGames = json.getJsonArray("games");
		if (jsonGames == null || jsonGames.size() == 0) {
			return chatGames;
		}
		int size = jsonGames.size();
		for (int i = 0;i < size;i++) {
			JsonObject jsonGame = (JsonObject)jsonGames.get(i);
			ChatGame chatGame = new ChatGame();
			chatGame.sessionId = jsonGame.getString("session_id");
			chatGame.gameId = jsonGame.getString("game_id");
			chatGame.isGameOwner = jsonGame.getBool("isGameOwner") ? 1 : 0;
			chatGame.status = (int)jsonGame.getNum("status");
			chatGame.question = jsonGame.getString("question");
			chatGame.type = (int)jsonGame.getNum("type");
			if (chatGame.type == 1) {
				chatGame.fromAnswerText = jsonGame.getString("fromAnswer");
				chatGame.replyAnswerText = jsonGame.getString("replyAnswer");
			} else if (chatGame.type == 2) {
				chatGame.fromAnswerImg = jsonGame.getString("fromAnswer");
				chatGame.replyAnswerImg = jsonGame.getString("replyAnswer");
			}
			chatGame.sendTime = jsonGame.getNum("sendTime");
			chatGame.replyTime = jsonGame.getNum("replyTime");
			// map the server status to the local state
			switch (chatGame.status) {
			case 1:
				chatGame.localState = 1;
				break;
			case 2:
				chatGame.localState = 3;
				break;
			default:
				break;
			}
			chatGames.add(chatGame);
		}
		return chatGames;
	}
	
	/**
	 * Deletes by localState: 2 and 4 always, 1 once past the send timeout, and 5 once past the
	 * read timeout. For example, a game read 4 minutes ago is deleted (240,000 > 180,000). The
	 * passed list itself is not changed.
	 */
	public static void deleteExpiredGames(List chatGames) {
		for (Iterator iter = chatGames.iterator();iter.hasNext();) {
			ChatGame chatGame = (ChatGame)iter.next();
			switch (chatGame.localState) {
			case 1:
				if (System.currentTimeMillis() - chatGame.sendTime > sendTimeoutMillis) {
					chatGame.delete();
				}
				break;
			case 2:
			case 4:
				chatGame.delete();
				break;
			case 5:
				if (System.currentTimeMillis() - chatGame.readTime > readTimeoutMillis) {
					chatGame.delete();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * State 1 fires onReceive. States 3 and 4 post their notice and fire onUpdate. State 5 fires
	 * only onUpdate. States 1, 3 and 4 also update the session, and ChatSessionManager is told
	 * about every game.
	 */
	public final void onGameStateChanged(ChatGame game) {
		switch (game.localState) {
		case 1:
			notifyObserverOnRecv(game);
			BiBiSession.updateSession(game);
			break;
		case 3:
			notifyObserversOnNotify(game.sessionId, "对方回答了游戏");
			notifyObserverOnUpdate(game);
			BiBiSession.updateSession(game);
			break;
		case 4:
			notifyObserversOnNotify(game.sessionId, "对方拒绝了游戏");
			notifyObserverOnUpdate(game);
			BiBiSession.updateSession(game);
			break;
		case 5:
			notifyObserverOnUpdate(game);
			break;
		default:
			break;
		}
		ChatSessionManager.getInstance().onRecvChatGame(game);
	}
	
	public final void addObserver(IOnChatGameObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}
	
	public final void removeObserver(IOnChatGameObserver observer) {
		if (observers.contains(observer)) {
			observers.remove(observer);
		}
	}
	
	/**
	 * sessionId is only logged; it does not filter which observers get the message.
	 */
	public final void notifyObserversOnNotify(String sessionId, String message) {
		ChatLog.log("ChatGameManager notifyObserverOnNotify sessionId = %s content = %s", sessionId, message);
		if (observers.size() > 0) {
			for (Iterator iter = observers.iterator();iter.hasNext();) {
				IOnChatGameObserver observer = (IOnChatGameObserver)iter.next();
				observer.onNotify(message);
			}
		}
	}
	
	private void notifyObserverOnUpdate(ChatGame chatGame) {
		ChatLog.log("ChatGameManager notifyObserverOnUpdate chatGame.localState = %d", chatGame.localState);
		if (observers.size() > 0) {
			for (Iterator iter = observers.iterator();iter.hasNext();) {
				IOnChatGameObserver observer = (IOnChatGameObserver)iter.next();
				observer.onUpdate(chatGame);
			}
		}
	}
	
	private void notifyObserverOnRecv(ChatGame chatGame) {
		ChatLog.log("ChatGameManager notifyObserverOnRecv chatGame.localState = %d", chatGame.localState);
		if (observers.size() > 0) {
			for (Iterator iter = observers.iterator();iter.hasNext();) {
				IOnChatGameObserver observer = (IOnChatGameObserver)iter.next();
				observer.onReceive(chatGame);
			}
		}
	}
	
	public static ChatGameManager getInstance() {
		return ChatGameManagerInstanceHolder.instance;
	}
	
}
