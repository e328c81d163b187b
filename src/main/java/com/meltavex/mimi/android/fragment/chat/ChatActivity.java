/*
 * Runs one chat session screen. onCreate reads the session id, origin and optional game from the
 * launch intent, binds the header, registers with the game, message and session managers, and
 * loads the newest messages through a database request. Observer callbacks deliver new messages,
 * session updates and game notices, and each one posts back to the UI thread before it touches
 * views. A bottom bar and a tools fragment share the space below the list with the soft keyboard,
 * and the keyboard callbacks keep the bar icons in step with which panel is open. Truth and dare
 * games are answered through dialogs that call the service, save the game with local state 5 and
 * notify the game manager. onDestroy saves the draft and removes the three observers that onCreate
 * added.
 */
package com.meltavex.mimi.android.fragment.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.GuideBlockWindow;
import com.meltavex.mimi.android.emotion.EmotionParseUtil;
import com.meltavex.mimi.android.fragment.ChatSettingActivity;
import com.meltavex.mimi.android.fragment.chat.game.ChatGameManager;
import com.meltavex.mimi.android.fragment.chat.game.ChatGameNews;
import com.meltavex.mimi.android.fragment.chat.game.DareDialog;
import com.meltavex.mimi.android.fragment.chat.game.StartTruthOrDareGameFragment;
import com.meltavex.mimi.android.fragment.chat.game.TruthDialog;
import com.meltavex.mimi.android.fragment.chat.item.ChatItem;
import com.meltavex.mimi.android.fragment.chat.views.ChatBottomBar;
import com.meltavex.mimi.android.fragment.chat.views.ChatBottomBar$ChatBarBtnClickListener;
import com.meltavex.mimi.android.fragment.feed.ChatBriefFeed;
import com.meltavex.mimi.android.fragment.feed.KBSpcetorRelativeLayout;
import com.meltavex.mimi.android.fragment.feed.KBSpcetorRelativeLayout$OnSizeChangedCallback;
import com.meltavex.mimi.android.fragment.feed.data.FeedDataParser;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.fragment.feed.detail.FeedCommentActivity;
import com.meltavex.mimi.android.fragment.photo.SingleIMGViewer;
import com.meltavex.mimi.android.fragment.publish.CropImageActivity;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.talk.chat.ChatLog;
import com.meltavex.mimi.android.talk.chat.ChatMessageManager;
import com.meltavex.mimi.android.talk.chat.ChatMessageManager$IOnChatMessageObserver;
import com.meltavex.mimi.android.talk.chat.ChatSessionManager;
import com.meltavex.mimi.android.talk.chat.send.ChatImgMessageSendAction;
import com.meltavex.mimi.android.talk.chat.send.ChatTextMessageSendAction;
import com.meltavex.mimi.android.utils.ImagePickUtil;
import com.meltavex.mimi.android.utils.ImageUtil;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mimi.android.utils.SettingManager;
import com.meltavex.mobile.android.img.recycling.LoadOptions;
import com.meltavex.mobile.android.img.recycling.view.RoundedImageView;
import com.meltavex.mobile.android.network.talk.db.BiBiTalkDAO;
import com.meltavex.mobile.android.network.talk.db.MessageStatus;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiMessageHistory;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiSession;
import com.meltavex.mobile.android.network.talk.db.module.bibi.ChatGame;
import com.meltavex.mobile.android.network.talk.db.orm.Model;
import com.meltavex.mobile.android.network.talk.eventhandler.DBInUiRequest;
import com.meltavex.mobile.android.network.talk.eventhandler.NoArgDBRequest;
import com.meltavex.mobile.android.network.talk.eventhandler.actions.ActionEvent;
import com.meltavex.mobile.android.network.talk.eventhandler.actions.DBEvent;
import com.meltavex.mobile.android.ui.view.pulltorefresh.RenrenPullToRefreshListView;
import com.meltavex.mobile.android.utils.AppInfo;
import com.meltavex.mobile.android.utils.AppMethods;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A chat session page, which includes chat list, chat edit bar, chat tools
 * panel, guidance
 * 
 */
public class ChatActivity extends FragmentActivity implements
		View.OnClickListener, ChatToolsFragment$OnToolsInteractionListener,
		ChatGameManager.IOnChatGameObserver,
		ChatBottomBar$ChatBarBtnClickListener,
		KBSpcetorRelativeLayout$OnSizeChangedCallback,
		ChatMessageManager$IOnChatMessageObserver,
		ChatSessionManager.IOnChatSessionObserver,
		RenrenPullToRefreshListView.OnPullDownListener {

	/**
	 * Request codes matched in onActivityResult. The two REQUEST_SEND codes are only matched
	 * there. REQUEST_PICK_SOURCE_IMAGE and REQUEST_PICK_CROPPED_IMAGE form the dare photo chain:
	 * the camera result goes to the cropper, and the cropped result is uploaded as the dare
	 * answer.
	 */
	private static final int REQUEST_SEND_CAPTURED_IMAGE = 64730;

	private static final int REQUEST_SEND_SELECTED_IMAGE = 64731;

	private static final int REQUEST_PICK_SOURCE_IMAGE = 44250;

	private static final int REQUEST_PICK_CROPPED_IMAGE = 1201;

	/**
	 * Values stored under KEY_SESSION_FROM. dispatchGameState acts on pendingChatGame only when
	 * the value is SESSION_FROM_GAME; any other origin shows the game guide instead.
	 */
	public static int SESSION_FROM_NORMAL = 1;

	public static int SESSION_FROM_GAME = 3;

	/**
	 * Intent extra keys shared by start, startWithGame, onCreate and onNewIntent. The game model
	 * does not go on the intent directly: it sits in a nested Bundle stored under the extra
	 * "bundle".
	 */
	public static String KEY_SESSION_FROM = "session_from";

	public static String KEY_SESSION_ID = "session_id";

	public static String KEY_SESSION_MODEL = "session_model";

	public static String KEY_CHAT_GAME_MODEL = "chat_game_model";

	public ChatActivity() {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Pull-to-refresh list
	 */
	RenrenPullToRefreshListView pullToRefreshList;

	/**
	 * Header button that opens session settings. onCreate shifts it right by slideDistance.
	 * slideOutAnimator moves it to translationX 0 and slideInAnimator moves it back to
	 * slideDistance, each over 200 ms. onNotify hands both to ChatGameNews as its enter and exit
	 * animations.
	 */
	LinearLayout settingButton;

	/**
	 * Fragment declared in the layout and hidden in onCreate. Panel 1 is opened from the voice
	 * button and panel 2 from the more button, and showPanel(-1) resets it when it is put away by
	 * the keyboard, the more button or onPause.
	 */
	ChatToolsFragment toolsFragment;

	ObjectAnimator slideInAnimator;

	ObjectAnimator slideOutAnimator;

	ListView messageListView;

	GuideBlockWindow guideWindow;

	/**
	 * Banner for incoming-game notices in onReceive. Its background is cast to AnimationDrawable
	 * there, so the layout must give it a frame animation.
	 */
	LinearLayout gameBanner;

	TextView gameBannerText;

	TextView titleText;

	ChatBottomBar bottomBar;

	/**
	 * The one who can detect keyboard status
	 */
	private KBSpcetorRelativeLayout keyboardLayout;

	/**
	 * Holds the ChatItems shown in messageListView. Every ChatItem built in this class is given
	 * this adapter before it is added or handed to a send action.
	 */
	ChatListAdapter listAdapter;

	FragmentManager mFragmentManager;

	/**
	 * When user is in a game session, we should hold the game object.
	 */
	ChatGame pendingChatGame;

	/**
	 * Indicates where the session was opened, from normal or from game
	 */
	int sessionFrom = SESSION_FROM_NORMAL;

	/**
	 * Session shown on this page
	 */
	SessionModel sessionModel;

	/**
	 * Distance the setting button slides, in pixels
	 */
	private int slideDistance;

	/**
	 * Created on first use and reused afterwards, so one dialog serves every reply and upload.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Just to return to previous session list
	 */
	private ImageView backButton;

	/**
	 * Called on the UI thread before a truth reply or dare upload. The matching dismiss is posted
	 * with runOnUiThread from the network or database callback, on both the success path and the
	 * failure path.
	 */
	final void showProgressDialog(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	/**
	 * Opens the chat in normal mode. The session id goes in its own extra and also inside the
	 * parcelable model; onCreate reads sessionId from the separate extra.
	 */
	public static void start(Context context, SessionModel sessionModel) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra(KEY_SESSION_FROM, SESSION_FROM_NORMAL);
		intent.putExtra(KEY_SESSION_ID, sessionModel.sessionId);
		intent.putExtra(KEY_SESSION_MODEL, sessionModel);
		context.startActivity(intent);
	}

	/**
	 * Like start, but it marks the origin as a game and attaches the game. dispatchGameState can
	 * then open the right dialog once the history has loaded.
	 */
	public static void startWithGame(Context context,
			SessionModel sessionModel, ChatGame chatGame) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra(KEY_SESSION_FROM, SESSION_FROM_GAME);
		intent.putExtra(KEY_SESSION_ID, sessionModel.sessionId);
		intent.putExtra(KEY_SESSION_MODEL, sessionModel);
		Bundle bundle = new Bundle();
		bundle.putParcelable(KEY_CHAT_GAME_MODEL, chatGame);
		intent.putExtra("bundle", bundle);
		context.startActivity(intent);
	}

	/**
	 * 如果存在已经获得焦点的View，就将键盘隐藏
	 */
	private void hideKeyboard() {
		// Without a focused view there is no window token to pass, so nothing is hidden.
		View v = ChatActivity.this.getCurrentFocus();
		if (v != null) {
			InputMethodManager inputManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Fills the header from sessionModel: the title, a restored draft and a header chosen by
	 * session type. onCreate calls it, and onNewIntent calls it again when the session changes. It
	 * does nothing when the intent carried no model.
	 */
	private void bindSession() {
		if (sessionModel != null) {
			// An empty name falls back to toName, so a session whose name is "" is titled with
			// toName. onSessionUpdated applies the same rule.
			String name = TextUtils.isEmpty(sessionModel.name) ? sessionModel.toName
					: sessionModel.name;
			titleText.setText(name);

			// onDestroy saves the draft as plain trimmed text, so emotion codes in it are turned
			// back into spans here before it goes into the input field.
			if (!TextUtils.isEmpty(sessionModel.draft)) {
				bottomBar
						.getInputEdit()
						.setText(
								EmotionParseUtil
										.addEmotionSpans(
												this,
												new SpannableStringBuilder(
														sessionModel.draft), -1));
			}

			final int type = sessionModel.type;
			// Sessions about a feed show the feed summary and the feed avatar
			if (type == 5 || type == 4) {
				if (!TextUtils.isEmpty(sessionModel.feedJson)) {
					final FeedItem item = FeedDataParser
							.parseFeedItem(sessionModel.feedJson);
					if (item != null) {
						// Feed type 1 passes backImgUser; other types use getBackImage(0).
						if (item.feedType == 1) {
							briefFeed.bindText(item.backImgUser, item.getContent(0), item.backImgSystem);
						} else {
							briefFeed.bindText(item.getBackImage(0), item.getContent(0), item.backImgSystem);
						}
						briefFeed.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								FeedCommentActivity.start(ChatActivity.this,
										item, 5);
							}
						});
					} else {
						// A feed JSON that does not parse clears the summary with empty text and
						// -1, the same as a session with no feed JSON at all.
						briefFeed.bindText("", "", -1);
					}
				} else {
					briefFeed.bindText("", "", -1);
				}
				// Feed sessions also show toHead in the feed avatar. The same fail drawable is
				// used while loading and on failure.
				feedAvatar.setVisibility(View.VISIBLE);
				LoadOptions options = new LoadOptions();
				options.failResId = R.drawable.safty_dynamicslist_fail_icon;
				options.loadingResId = R.drawable.safty_dynamicslist_fail_icon;
				feedAvatar.loadImage(sessionModel.toHead, options, null);
			} else if (type == 3) {
				// Type 3 sessions show paperPlaneImg as the summary, and a tap opens that image in
				// the single image viewer.
				briefFeed.bindText(sessionModel.paperPlaneImg, "", -1);
				briefFeed.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SingleIMGViewer.launchViewer(ChatActivity.this,
								sessionModel.paperPlaneImg, "");
					}
				});
			} else if (type == 2 || type == 1) {
				// Types 1 and 2 hide the summary and load toHead into the session avatar. Any
				// other type leaves these views as the layout sets them.
				briefFeed.setVisibility(View.GONE);
				sessionAvatar.setVisibility(View.VISIBLE);
				sessionAvatar.loadUrl(sessionModel.toHead);
			}
		}
	}

	/**
	 * Wraps the input field. onEmotionInput appends emotion codes through it, and onToolsDismiss
	 * deletes before the cursor through it.
	 */
	private ChatEditHandler editHandler;

	/**
	 * Load recent messages from database and show them in the chat message
	 * list, then dispatch game state.
	 */
	private void loadRecentMessages() {
		// Loads the newest 20 messages of the session, which replace the list. Game state is
		// dispatched and local games are loaded whether or not any history comes back.
		DBEvent.sendDbRequest(new DBInUiRequest(null) {
			@Override
			public Object dbOperation(Object arg) {
				// Asks for the last 20 messages of this session from offset 0. The rows are
				// reversed before they are wrapped, so the last row returned becomes the first
				// item shown.
				List<BiBiMessageHistory> historyMessages = BiBiTalkDAO
						.getLastMessagesBySessionId(sessionId, 20, 0);
				if (historyMessages != null && historyMessages.size() != 0
						&& listAdapter != null) {
					Collections.reverse(historyMessages);
					List<String> localIds = ActionEvent.getSendingLocalIds();
					List<ChatItem> chatMessages = new ArrayList<ChatItem>(
							historyMessages.size());
					for (BiBiMessageHistory messageModel : historyMessages) {
						// A message that ActionEvent still lists as sending but that is not
						// SEND_SUCCESS is rewritten to SEND_FAILED and saved before it is wrapped.
						// Messages that were not sending keep their stored status.
						if (localIds.contains(messageModel.localId)) {
							if (messageModel.status != MessageStatus.SEND_SUCCESS) {
								messageModel.status = MessageStatus.SEND_FAILED;
								messageModel.save();
							}
						}
						ChatItem item = new ChatItem();
						item.message = messageModel;
						item.setAdapter(listAdapter);
						chatMessages.add(item);
					}
					return chatMessages;
				} else {
					return null;
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onDbOperationFinishInUI(Object arg, Object result) {
				// Runs on the UI thread with the list built in dbOperation, or with null when
				// there was no history or no adapter.
				final List<ChatItem> messages = (List<ChatItem>) result;
				if (messages != null && messages.size() != 0
						&& listAdapter != null && messageListView != null) {
					listAdapter.replaceItems(messages);
					// One past the last index; for example, 20 items give 21. It is used to put
					// the list at its end.
					final int scrollTo = listAdapter.getCount() + 1;
					// Both the scroll and dispatchGameState wait 100 ms, so a game dialog opens
					// only after the list has jumped to the end.
					messageListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							messageListView.setSelection(scrollTo);
							dispatchGameState();
						}
					}, 100);
					ChatGameManager.getInstance().loadLocalChatGames(sessionId);
				} else {
					// With no history the list keeps its items, but the game state is still
					// dispatched and local games are still loaded, as in the other branch.
					messageListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							dispatchGameState();
						}
					}, 100);
					ChatGameManager.getInstance().loadLocalChatGames(sessionId);
				}
			}
		});
	}

	/**
	 * When user enter a chat with chat game, dispatch the state of the game at
	 * once, like show read answer or reply the question.
	 */
	private void dispatchGameState() {
		// Acts only when the page was opened from a game with a game attached. A normal open shows
		// the game guide instead, and the guide itself does nothing once SettingManager reports it
		// as shown.
		if (sessionFrom == SESSION_FROM_GAME && pendingChatGame != null) {
			// The game waits for this user's answer.
			if (pendingChatGame.localState == 1) {
				// Type 1 is truth and type 2 is dare, the same mapping used by onToolSelected and
				// the onReceive label. Truth asks for typed text; dare asks for a photo.
				if (pendingChatGame.type == 1) {
					// Require user to input a answer.
					final ChatGame chatGame = pendingChatGame;
					final TruthDialog dialog = new TruthDialog(
							ChatActivity.this);
					dialog.setQuestion(chatGame.question);
					dialog.setConfirmText(R.string.send);
					dialog.setCancelListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setConfirmListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							final String text = dialog.getText();
							// The final text sent to the service
							showProgressDialog("正在发送……");
							// The response handler posts its dialog changes with runOnUiThread. On
							// success the game is saved and the answers dialog opens. On failure
							// only the progress dialog is closed, and the game is left unsaved at
							// its old state.
							ServiceProvider.replyTruthGame(chatGame.gameId,
									text, new INetResponse() {
										@Override
										public final void onResponse(
												INetRequest request,
												JsonValue response) {
											ChatLog.log("replyTruthGame response = %s", response.toJsonString());
											if (ServiceError
													.isSuccess((JsonObject) response)) {
												DBEvent.sendDbRequest(new NoArgDBRequest() {
													@Override
													public final void dbOperation() {
														// Reply time and read time are both set to now
														// because answering also reveals the answers.
														// Because localState is already 5 when
														// showTruthAnswers runs, it skips its own save and
														// its markGameRead call.
														chatGame.replyTime = System
																.currentTimeMillis();
														chatGame.readTime = System
																.currentTimeMillis();
														chatGame.localState = 5;
														chatGame.replyAnswerText = text;
														chatGame.save();
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																dismissProgressDialog();
																showTruthAnswers(chatGame);
															}
														});
														// Notifies observers from inside dbOperation, after
														// save() has written the new state.
														ChatGameManager.getInstance().onGameStateChanged(chatGame);
													}
												});
											} else {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														dismissProgressDialog();
													}
												});
											}
										}
									});
						}
					});
					dialog.show();
				} else if (pendingChatGame.type == 2) {
					// Show the dare dialog to take a photo
					showDareDialog(pendingChatGame);
				}
			} else if (pendingChatGame.localState == 3) {
				// Show the answers
				if (pendingChatGame.type == 1) {
					showTruthAnswers(pendingChatGame);
				} else if (pendingChatGame.type == 2) {
					showDareAnswers(pendingChatGame);
				}
			}
		} else {
			showGameGuide();
		}
	}

	/**
	 * Show truth answers, called in UI thread.
	 * 
	 * @param chatGame
	 */
	private void showTruthAnswers(final ChatGame chatGame) {
		// Shows both answers with a countdown of ChatGameManager.readTimeoutMillis. isGameOwner
		// equal to 1 tells the dialog which of the two answers belongs to this user.
		final TruthDialog dialog = new TruthDialog(ChatActivity.this);
		dialog.setQuestion(chatGame.question);
		final boolean isSender = chatGame.isGameOwner == 1;
		dialog.showAnswers(chatGame.fromAnswerText, chatGame.replyAnswerText,
				isSender);

		dialog.showCountDown(ChatGameManager.readTimeoutMillis);
		dialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// 5: the answers have been read
		if (chatGame.localState != 5) {
			// Only the first viewing records readTime, saves localState 5, notifies the game
			// manager and calls markGameRead with no callback, so the server result is ignored. A
			// game already at 5 is shown again with no change.
			DBEvent.sendDbRequest(new NoArgDBRequest() {
				@Override
				public final void dbOperation() {
					chatGame.readTime = System.currentTimeMillis();
					chatGame.localState = 5;
					chatGame.save();
					ChatGameManager.getInstance().onGameStateChanged(chatGame);
				}
			});
			// 已读游戏
			ServiceProvider.markGameRead(chatGame.gameId, null);
		}
	}

	/**
	 * Show dare dialog
	 * 
	 * @param chatGame
	 */
	private void showDareDialog(final ChatGame chatGame) {
		// Shows the dare text and the challenger's photo from fromAnswerImg. Confirming leads to
		// the camera, then the cropper, then the upload in onActivityResult.
		final DareDialog dialog = new DareDialog(ChatActivity.this);
		dialog.showMessage(chatGame.question);
		dialog.setConfirmText(R.string.chat_game_dare_open_camera);
		dialog.loadFirstImage(chatGame.fromAnswerImg);
		dialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Must be set before the camera opens, because the cropped-image branch of
				// onActivityResult reads pendingGame to know which game to answer.
				pendingGame = chatGame;
				// The camera writes to this Uri. The REQUEST_PICK_SOURCE_IMAGE branch passes
				// pendingImageUri to the cropper rather than reading the result intent.
				pendingImageUri = ImagePickUtil.captureImage(ChatActivity.this,
						REQUEST_PICK_SOURCE_IMAGE);
			}
		});
		dialog.show();
	}

	/**
	 * Show dare answers, called in UI thread.
	 * 
	 * @param chatGame
	 */
	private void showDareAnswers(final ChatGame chatGame) {
		// Shows the other side's photo: the owner (isGameOwner 1) sees replyAnswerImg and the
		// replier sees fromAnswerImg. The countdown uses the same readTimeoutMillis as the truth
		// answers.
		final DareDialog dialog = new DareDialog(ChatActivity.this);
		dialog.showMessage(chatGame.question);
		dialog.showCountDown(ChatGameManager.readTimeoutMillis);
		final boolean isSender = chatGame.isGameOwner == 1;
		if (isSender) {
			dialog.loadSecondImage(chatGame.replyAnswerImg);
		} else {
			dialog.loadSecondImage(chatGame.fromAnswerImg);
		}
		dialog.show();
		// The same first-view bookkeeping as in showTruthAnswers: readTime, localState 5, save,
		// notify the game manager, then markGameRead.
		if (chatGame.localState != 5) {
			DBEvent.sendDbRequest(new NoArgDBRequest() {
				@Override
				public final void dbOperation() {
					chatGame.readTime = System.currentTimeMillis();
					chatGame.localState = 5;
					chatGame.save();
					ChatGameManager.getInstance().onGameStateChanged(chatGame);
				}
			});
			// 已读游戏
			ServiceProvider.markGameRead(chatGame.gameId, null);
		}
	}

	private void sendTextMessage() {
		// Input is trimmed first, so whitespace-only text counts as empty and only shows a toast,
		// leaving the field as it was typed. Otherwise the field is cleared right after send()
		// returns.
		final String content = bottomBar.getInputEdit().getText().toString()
				.trim();
		if (TextUtils.isEmpty(content)) {
			AppMethods.showToast("发送内容不能为空");
		} else {
			ChatItem chatItem = new ChatItem();
			chatItem.setAdapter(listAdapter);
			ChatTextMessageSendAction sendAction = new ChatTextMessageSendAction(
					content, sessionId, chatItem);
			sendAction.send();
			bottomBar.getInputEdit().setText("");
		}
	}

	/**
	 * Takes a file path, so callers pass Uri.getPath(). The ChatItem is prepared the same way as
	 * for text.
	 */
	private void sendImageMessage(String path) {
		ChatItem chatItem = new ChatItem();
		chatItem.setAdapter(listAdapter);
		ChatImgMessageSendAction sendAction = new ChatImgMessageSendAction(
				sessionId, path, chatItem);
		sendAction.send();
	}

	/**
	 * Id of the shown session. It is set in onCreate, replaced in onNewIntent, and keys the
	 * message observer, the database queries and the filtering of session, message and game
	 * callbacks.
	 */
	String sessionId;

	private ChatBriefFeed briefFeed;

	private RoundedImageView feedAvatar;

	private RoundedImageView sessionAvatar;

	@Override
	public final void onNotify(final String message) {
		// Shows the game notice anchored on settingButton, using the slide animators; tapping the
		// notice opens the session settings. The work is done in runOnUiThread and is skipped when
		// gameBannerText was not found.
		ChatLog.log("ChatActivity updateChatGameNotify content = %s", message);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (gameBannerText != null) {
					ChatGameNews news = ChatGameNews.create(ChatActivity.this,
							settingButton, message, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ChatSettingActivity.start(ChatActivity.this, sessionId, sessionModel.name);
								}
							});
					news.enterAnimator = slideOutAnimator;
					news.exitAnimator = slideInAnimator;
					news.showQuick();
				}
			}
		});
	}

	@Override
	public final void onToolSelected(String nodeId) {
		// Node ids from the tools panel: IMG offers camera or gallery, TRUTH starts game type 1
		// and DARE starts game type 2. Other ids are ignored.
		if ("IMG".equals(nodeId)) {
			String[] items = { "拍照", "从手机相册选择" };
			new AlertDialog.Builder(this).setItems(items,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int index) {
							switch (index) {
							case 0:
								// The Uri returned by captureImageDefault is kept in
								// pendingImageUri, which the REQUEST_SEND_CAPTURED_IMAGE branch
								// reads. The gallery branch takes its Uri from the result intent
								// instead.
								pendingImageUri = ImagePickUtil
										.captureImageDefault(ChatActivity.this);
								break;
							case 1:
								ImagePickUtil.pickImage(ChatActivity.this);
								break;
							default:
								break;
							}
						}
					}).create().show();
		} else if ("TRUTH".equals(nodeId)) {
			StartTruthOrDareGameFragment.start(this, 1, sessionId);
		} else if ("DARE".equals(nodeId)) {
			StartTruthOrDareGameFragment.start(this, 2, sessionId);
		}
	}

	@Override
	public final void onMessageReceived(final BiBiMessageHistory model) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (model != null && listAdapter != null
						&& messageListView != null) {
					ChatItem item = new ChatItem();
					item.setAdapter(listAdapter);
					item.message = model;
					listAdapter.addItem(item);
					int scrollTo = listAdapter.getCount() + 1;
					messageListView.smoothScrollToPosition(scrollTo);
					messageListView.setSelection(scrollTo);
				}
			}
		});
	}

	@Override
	public final void onSessionUpdated(final BiBiSession session) {
		// Posted to the UI handler because it replaces sessionModel and sets the title text.
		AppInfo.getUiHandler().post(new Runnable() {
			@Override
			public void run() {
				if (session != null && sessionId.equals(session.sid)) {
					// The current model is merged with its updated session; other sessions are not
					// this page's. The title falls back to toName when name is empty, as in bindSession.
					sessionModel = SessionModel.fromSession(sessionModel, session);
					titleText.setText(TextUtils.isEmpty(sessionModel.name) ? sessionModel.toName
							: sessionModel.name);
				}
			}
		});
	}

	/**
	 * Does nothing when no dialog was created or the dialog is already closed, so every failure
	 * path can call it without checks.
	 */
	public final void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Loads older messages of this session and puts them above the shown ones.
	 */
	@Override
	public final void onRefresh() {
		// Same query as loadRecentMessages, but the offset is the number of items already shown, so
		// each pull fetches the next 20 beyond them; with 40 shown it skips 40.
		DBEvent.sendDbRequest(new DBInUiRequest(null) {
			@Override
			public Object dbOperation(Object arg) {
				List<BiBiMessageHistory> historyMessages = BiBiTalkDAO
						.getLastMessagesBySessionId(sessionId, 20, listAdapter
								.getTotalCount());
				// Each older page gets the same SEND_FAILED rewrite as the first load, message by
				// message.
				if (historyMessages != null && historyMessages.size() != 0
						&& listAdapter != null) {
					Collections.reverse(historyMessages);
					List<String> localIds = ActionEvent.getSendingLocalIds();
					List<ChatItem> chatMessages = new ArrayList<ChatItem>(
							historyMessages.size());
					for (BiBiMessageHistory messageModel : historyMessages) {
						if (localIds.contains(messageModel.localId)) {
							if (messageModel.status != MessageStatus.SEND_SUCCESS) {
								messageModel.status = MessageStatus.SEND_FAILED;
								messageModel.save();
							}
						}
						ChatItem item = new ChatItem();
						item.message = messageModel;
						item.setAdapter(listAdapter);
						chatMessages.add(item);
					}
					return chatMessages;
				} else {
					return null;
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onDbOperationFinishInUI(Object arg, Object result) {
				List<ChatItem> messages = (List<ChatItem>) result;
				if (messages != null && messages.size() != 0) {
					int size = messages.size();
					// The older page goes above the shown items. Selecting index size with a 10 px
					// top offset keeps the message that was first before the pull near the top;
					// for example, after 20 are prepended, the old first item sits at index 20.
					listAdapter.prependItems(messages);
					// Called on both paths, so the pull header closes even when no older messages
					// remain.
					pullToRefreshList.onRefreshComplete();
					messageListView.setSelectionFromTop(size, 10);
				} else {
					pullToRefreshList.onRefreshComplete();
				}
			}
		});
	}

	@Override
	public final void onPullDownCancel() {
	}

	/**
	 * Set by the keyboard layout callbacks. onButtonClick reads it to decide whether the keyboard
	 * must be hidden before a panel opens.
	 */
	private boolean keyboardVisible = false;

	@Override
	public final void onKeyboardShown() {
		// If the tools panel is open when the keyboard appears, the panel is hidden; otherwise the
		// panel is reset with showPanel(-1). The list is then scrolled to the end after 100 ms.
		// The whole step is skipped when toolsFragment is null.
		keyboardVisible = true;
		if (toolsFragment != null) {
			if (toolsFragment.isVisible()) {
				mFragmentManager.beginTransaction().hide(toolsFragment)
						.commit();
				bottomBar.moreButton.setImageResource(R.drawable.chat_keyboard);
			} else {
				bottomBar.moreButton.setImageResource(R.drawable.chat_more);
				toolsFragment.showPanel(-1);
			}
			messageListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (messageListView != null && listAdapter != null) {
						messageListView.setSelection(listAdapter.getCount() + 1);
					}
				}
			}, 100);
		}
	}

	@Override
	public final void onKeyboardHidden() {
		// Only sets the more icon to match whether the panel is open. With the panel closed it
		// also resets the panel with showPanel(-1).
		keyboardVisible = false;
		if (toolsFragment != null) {
			if (toolsFragment.isVisible()) {
				bottomBar.moreButton.setImageResource(R.drawable.chat_keyboard);
			} else {
				bottomBar.moreButton.setImageResource(R.drawable.chat_more);
				toolsFragment.showPanel(-1);
			}
		}
	}

	/**
	 * Shows the game guide, pointed at settingButton, only while SettingManager reports it as
	 * unseen. The shown flag is set both when the window is dismissed and when the tip is tapped.
	 * Dismissal then moves on to the bottom tools tip.
	 */
	public final void showGameGuide() {
		boolean shown = SettingManager.getInstance().isChatGameGuideShown();
		if (!shown) {
			if (guideWindow == null) {
				guideWindow = new GuideBlockWindow(this);
			}
			// guideWindow is shared by both tips, so each tip replaces the dismiss listener before
			// it shows.
			guideWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					SettingManager.getInstance().setChatGameGuideShown();
					boolean shown2 = SettingManager.getInstance().isChatToolsGuideShown();
					if (!shown2) {
						showTipAtBottomGuide();
					}
					showTipAtBottomGuide();
				}
			});
			guideWindow.showTip(settingButton,
					"双方的游戏互动都可以在这里找到,快去试试",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							guideWindow.dismiss();
							SettingManager.getInstance().setChatGameGuideShown();
						}
					});
		}
	}

	/**
	 * Points at the chat_more view. The tools guide is marked as shown either on dismiss or when
	 * the tip is tapped.
	 */
	private void showTipAtBottomGuide() {
		if (guideWindow == null) {
			guideWindow = new GuideBlockWindow(this);
		}
		guideWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						SettingManager.getInstance().setChatToolsGuideShown();
					}
				});
		guideWindow.showTipAtBottom(
				findViewById(R.id.chat_more),
				"这里新增了真心话/大冒险以及BiBi表情,可以让你们之间的对话更加有趣",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SettingManager.getInstance().setChatToolsGuideShown();
						guideWindow.dismiss();
					}
				});
	}

	@Override
	public final void onEmotionInput(String emotionCode) {
		if (editHandler != null) {
			editHandler.appendText(emotionCode);
		}
	}

	@Override
	public final void onToolsDismiss() {
		if (editHandler != null) {
			editHandler.deleteBeforeCursor();
		}
	}

	@Override
	public final void onButtonClick(View view) {
		int id = view.getId();
		if (id == R.id.chat_bar_voice) {
			// Voice button: toggles tools panel 1
			if (keyboardVisible) {
				hideKeyboard();
				bottomBar.voiceButton.setImageResource(R.drawable.chat_keyboard_no_pick);
				bottomBar.postDelayed(new Runnable() {
					@Override
					public void run() {
						mFragmentManager.beginTransaction()
								.show(toolsFragment).commit();
						toolsFragment.showPanel(1);
					}
				}, 120);
			} else {
				if (toolsFragment.isVisible()) {
					if (toolsFragment.getCurrentPanel() == 2) {
						bottomBar.voiceButton.setImageResource(R.drawable.chat_keyboard_no_pick);
						bottomBar.moreButton.setImageResource(R.drawable.chat_more);
						toolsFragment.showPanel(1);
					} else if (toolsFragment.getCurrentPanel() == 1) {
						bottomBar.voiceButton.setImageResource(R.drawable.chat_long_audio_no_pick);
						bottomBar.moreButton.setImageResource(R.drawable.chat_more);
						mFragmentManager.beginTransaction()
								.hide(toolsFragment).commit();
						// Closing panel 1 from the voice button also toggles the soft keyboard, so
						// input goes back to typing.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} else {
					hideKeyboard();
					bottomBar.voiceButton.setImageResource(R.drawable.chat_keyboard_no_pick);
					mFragmentManager.beginTransaction().show(toolsFragment)
							.commit();
					toolsFragment.showPanel(1);
					messageListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (messageListView != null && listAdapter != null) {
								messageListView.setSelection(listAdapter
										.getCount() + 1);
							}
						}
					}, 100);
				}
			}
		} else if (id == R.id.chat_bar_send) {
			// Send button
			sendTextMessage();
		} else if (id == R.id.chat_bar_more) {
			// More button: toggles tools panel 2
			if (keyboardVisible) {
				hideKeyboard();
				bottomBar.postDelayed(new Runnable() {
					@Override
					public void run() {
						bottomBar.moreButton.setImageResource(R.drawable.chat_keyboard);
						mFragmentManager.beginTransaction()
								.show(toolsFragment).commit();
						toolsFragment.showPanel(2);
					}
				}, 120);
			} else {
				if (toolsFragment.isVisible()) {
					if (toolsFragment.getCurrentPanel() == 2) {
						bottomBar.moreButton.setImageResource(R.drawable.chat_more);
						bottomBar.voiceButton.setImageResource(R.drawable.chat_long_audio_no_pick);
						// Resets the panel with showPanel(-1) before hiding the fragment, as
						// onPause does.
						toolsFragment.showPanel(-1);
						mFragmentManager.beginTransaction()
								.hide(toolsFragment).commit();
					} else {
						bottomBar.moreButton.setImageResource(R.drawable.chat_keyboard);
						bottomBar.voiceButton.setImageResource(R.drawable.chat_long_audio_no_pick);
						toolsFragment.showPanel(2);
						messageListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (messageListView != null
										&& listAdapter != null) {
									messageListView.setSelection(listAdapter
											.getCount() + 1);
								}
							}
						}, 100);
					}
				} else {
					bottomBar.moreButton.setImageResource(R.drawable.chat_keyboard);
					bottomBar.voiceButton.setImageResource(R.drawable.chat_long_audio_no_pick);
					mFragmentManager.beginTransaction().show(toolsFragment)
							.commit();
					toolsFragment.showPanel(2);
					messageListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (messageListView != null && listAdapter != null) {
								messageListView.setSelection(listAdapter
										.getCount() + 1);
							}
						}
					}, 100);
				}
			}
		}
	}

	@Override
	public final void onMessageUpdated(final BiBiMessageHistory model) {
		// Only updates for this session count. The item with the same localId is removed from the
		// list on the UI handler.
		if (model != null &&
				!TextUtils.isEmpty(model.sessionId) &&
				model.sessionId.equals(sessionId)) {
			AppInfo.getUiHandler().post(new Runnable() {
				@Override
				public void run() {
					if (listAdapter != null) {
						listAdapter.removeItemByLocalId(model.localId);
					}
				}
			});
		}
	}

	@Override
	public final void onSessionInserted(BiBiSession session) {
	}

	/**
	 * Called when receive a new chat game, check if the chat game belongs to
	 * current session and update UI
	 * 
	 * @param chatGame
	 */
	@Override
	public final void onReceive(final ChatGame chatGame) {
		ChatLog.log(
				"ChatActivity onRecvNewChatGame chatGame.localState = %d",
				chatGame.localState);
		// The banner appears only while the bottom bar is shown and the game belongs to this
		// session. Tapping it opens the same answer flow as dispatchGameState for a waiting game:
		// an inline truth dialog for type 1, or showDareDialog for type 2.
		if (bottomBar.isShown()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (gameBannerText != null && chatGame != null
							&& sessionId.equals(chatGame.sessionId)) {
						// Type 1 picks the truth label and any other type picks the dare label,
						// which is inserted into the game_notification string.
						String message = getResources().getString(
								R.string.game_notification,
								chatGame.type == 1 ? "真心话"
										: "大冒险");
						final ChatGameNews news = ChatGameNews.create(
								ChatActivity.this, gameBanner, message,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (chatGame.type == 1) {
											final TruthDialog dialog = new TruthDialog(ChatActivity.this);
											dialog.setQuestion(chatGame.question);
											dialog.setConfirmText(R.string.send);
											dialog.setCancelListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													dialog.dismiss();
												}
											});
											dialog.setConfirmListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													dialog.dismiss();
													// The final text sent to the service
													final String text = dialog.getText();
													showProgressDialog("正在发送……");
													// The same reply path as in dispatchGameState. On
													// success it saves both times, localState 5 and the
													// answer text, then shows the answers; on failure it
													// only closes the progress dialog.
													ServiceProvider.replyTruthGame(
																	chatGame.gameId,
																	text,
																	new INetResponse() {
																		@Override
																		public final void onResponse(
																						INetRequest request,
																						JsonValue response) {
																			ChatLog.log(
																					"replyTruthGame response = %s",
																					response.toJsonString());
																			if (ServiceError
																					.isSuccess((JsonObject) response)) {
																				DBEvent.sendDbRequest(new NoArgDBRequest() {
																					@Override
																					public final void dbOperation() {
																						chatGame.replyTime = System
																								.currentTimeMillis();
																						chatGame.readTime = System
																								.currentTimeMillis();
																						chatGame.localState = 5;
																						chatGame.replyAnswerText = text;
																						chatGame.save();
																						runOnUiThread(new Runnable() {
																							@Override
																							public void run() {
																								dismissProgressDialog();
																								showTruthAnswers(chatGame);
																							}
																						});
																						ChatGameManager
																								.getInstance()
																								.onGameStateChanged(chatGame);
																					}
																				});
																			} else {
																				runOnUiThread(new Runnable() {
																					@Override
																					public void run() {
																						dismissProgressDialog();
																					}
																				});
																			}
																		}
																	});
												}
											});
											dialog.show();
										} else if (chatGame.type == 2) {
											showDareDialog(chatGame);
										}
									}
								});
						// The banner background's frame animation is handed to the notice before
						// show() is called.
						news.frameAnimation = (AnimationDrawable) gameBanner
								.getBackground();
						news.show();
					}
				}
			});
		}
	}

	/**
	 * Called when the messages of this session have been obtained; reloads the
	 * recent messages and marks them read.
	 */
	@Override
	public final void onMessagesObtained() {
		// Reloads through the same path as the first load, which also dispatches the game state
		// again. The fetched messages are seen here, so they count as read, as on resume.
		loadRecentMessages();
		ChatSessionManager.getInstance().markSessionRead(sessionId);
	}

	@Override
	public final void onSessionsRefreshed() {
	}

	@Override
	public final void onSessionDeleted(final BiBiSession session) {
		AppInfo.getUiHandler().post(new Runnable() {
			@Override
			public void run() {
				if (session != null &&
						!TextUtils.isEmpty(session.sid) &&
						session.sid
								.equals(sessionId)) {
					finish();
					AppMethods.showToast("已举报");
				}
			}
		});
	}

	@Override
	public final void onUpdate(ChatGame chatGame) {
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

	/**
	 * Uri of the photo being captured
	 */
	Uri pendingImageUri;

	/**
	 * 当选择Dare时，存放dare游戏
	 */
	ChatGame pendingGame;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Dispatches on requestCode. Every branch acts only on RESULT_OK and then returns. Unknown
		// codes fall through the switch and nothing happens.
		switch (requestCode) {
		case REQUEST_SEND_SELECTED_IMAGE:
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = ImagePickUtil.handleGalleryResult(this, intent);
				// getPath gives the path part of the Uri, since sendImageMessage takes a path
				// rather than a Uri.
				if (uri != null) {
					sendImageMessage(uri.getPath());
				}
			}
			return;
		case REQUEST_SEND_CAPTURED_IMAGE:
			if (resultCode == Activity.RESULT_OK) {
				if (pendingImageUri != null) {
					sendImageMessage(pendingImageUri.getPath());
				}
			}
			return;
		case REQUEST_PICK_SOURCE_IMAGE:
			if (resultCode == Activity.RESULT_OK) {
				if (pendingImageUri != null) {
					// The captured photo goes to the cropper first. The cropped image comes back
					// under REQUEST_PICK_CROPPED_IMAGE.
					CropImageActivity.startForResult(this, pendingImageUri,
							true, false,
							REQUEST_PICK_CROPPED_IMAGE);
				}
			}
			return;
		case REQUEST_PICK_CROPPED_IMAGE:
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = ImagePickUtil.getExtraImageUri(intent);
				if (uri != null) {
					// pendingGame is copied to a final local so the network and database callbacks
					// keep this game. The upload call itself reads pendingGame.gameId directly.
					final ChatGame chatGame = pendingGame;
					final Uri imagePath = uri;
					try {
						showProgressDialog("正在发送……");
						// The whole cropped file is read into memory before upload, so
						// OutOfMemoryError is caught alongside IOException. A missing file raises
						// an IOException, and a null byte array is treated as a read error; each
						// of these closes the progress dialog and shows a toast.
						byte[] data = ImageUtil.streamToBytes(new FileInputStream(new File(uri.getPath())));
						if (data != null) {
							ServiceProvider.sendDareGame(
									pendingGame.gameId,
									data, new INetResponse() {
										@Override
										public final void onResponse(
														INetRequest request,
														JsonValue response) {
											ChatLog.log(
													"sendDareGame response = %s",
													response.toJsonString());
											// On success the dare is saved with both times set to
											// now, localState 5 and replyAnswerImg set to the
											// cropped Uri's string. Then the answers dialog opens
											// and the game manager is notified.
											if (ServiceError
													.isSuccess((JsonObject) response)) {
												DBEvent.sendDbRequest(new NoArgDBRequest() {
													@Override
													public final void dbOperation() {
														chatGame.replyTime = System
																.currentTimeMillis();
														chatGame.readTime = System
																.currentTimeMillis();
														chatGame.localState = 5;
														chatGame.replyAnswerImg = imagePath
																.toString();
														chatGame.save();
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																dismissProgressDialog();
																showDareAnswers(chatGame);
															}
														});
														ChatGameManager
																.getInstance()
																.onGameStateChanged(
																		chatGame);
													}
												});
											} else {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														dismissProgressDialog();
													}
												});
											}
										}
									});
						} else {
							dismissProgressDialog();
							AppMethods.showToast("读取照片出错，再重新试一下吧");
						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						dismissProgressDialog();
						AppMethods.showToast("内存不足，请清理内存后重试");
					} catch (IOException e) {
						e.printStackTrace();
						dismissProgressDialog();
						AppMethods.showToast("读取照片出错，再重新试一下吧");
					}
				}
			}
			return;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open tools panel and resets both icons; only a second press leaves
		// the page. commitAllowingStateLoss lets the hide go through even after state has been
		// saved.
		if (toolsFragment != null && toolsFragment.isVisible()) {
			bottomBar.voiceButton.setImageResource(R.drawable.chat_long_audio_no_pick);
			bottomBar.moreButton.setImageResource(R.drawable.chat_more);
			mFragmentManager.beginTransaction().hide(toolsFragment)
					.commitAllowingStateLoss();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		// onCreate sets this listener on the header back and setting buttons. The send id is
		// handled here too, though the bottom bar reports its buttons through onButtonClick.
		int i = view.getId();
		if (i == R.id.base_back_button) {
			finish();
		} else if (i == R.id.chat_bar_send) {
			sendTextMessage();
		} else if (i == R.id.chat_title_setting_button) { // Setting of
															// session
			ChatSettingActivity.start(this, sessionId, sessionModel.name);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. The intent extras must be read before bindSession and observer
		// registration, which use sessionId and sessionModel. The views and the adapter must exist
		// before loadRecentMessages delivers its results.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity_layout);
		if (getIntent() != null) {
			sessionId = getIntent().getStringExtra(KEY_SESSION_ID);
			// sessionFrom defaults to normal when the extra is missing, and pendingChatGame stays
			// null without the nested bundle.
			sessionFrom = getIntent().getIntExtra(KEY_SESSION_FROM,
					SESSION_FROM_NORMAL);
			sessionModel = getIntent().getParcelableExtra(
					KEY_SESSION_MODEL);
			Bundle bundle1 = getIntent().getBundleExtra("bundle");
			if (bundle1 != null) {
				pendingChatGame = bundle1.getParcelable(KEY_CHAT_GAME_MODEL);
			}
		}

		// 95 dp converted to pixels. This is how far right the setting button starts and how far
		// slideInAnimator moves it back.
		slideDistance = AppMethods.dipToPx(95);
		feedAvatar = (RoundedImageView) findViewById(R.id.chat_feed_avatar);
		sessionAvatar = (RoundedImageView) findViewById(R.id.chat_session_avatar);
		backButton = (ImageView) findViewById(R.id.base_back_button);
		briefFeed = (ChatBriefFeed) findViewById(R.id.chat_brief_feed);
		settingButton = (LinearLayout) findViewById(R.id.chat_title_setting_button);
		titleText = (TextView) findViewById(R.id.chat_title);
		gameBanner = (LinearLayout) findViewById(R.id.chat_game_notification_banner);
		gameBannerText = (TextView) findViewById(R.id.chat_game_notification_text);
		backButton.setOnClickListener(ChatActivity.this);
		settingButton.setOnClickListener(ChatActivity.this);

		ViewHelper.setTranslationX((View) settingButton, slideDistance);
		slideOutAnimator = ObjectAnimator.ofFloat(settingButton,
				"translationX", 0);
		slideOutAnimator.setDuration(200);
		slideInAnimator = ObjectAnimator.ofFloat(settingButton,
				"translationX", slideDistance);
		slideInAnimator.setDuration(200);

		keyboardLayout = (KBSpcetorRelativeLayout) findViewById(R.id.chat_root_view);
		keyboardLayout.setOnSizeChangedCallback(ChatActivity.this);

		pullToRefreshList = (RenrenPullToRefreshListView) findViewById(R.id.chat_pull_list_view);
		// The adapter is built on the inner ListView, which is also the view every scroll call in
		// this class uses.
		messageListView = pullToRefreshList.getRefreshableView();
		pullToRefreshList.setOnPullDownListener(ChatActivity.this);
		listAdapter = new ChatListAdapter(this, messageListView);
		messageListView.setAdapter(listAdapter);

		mFragmentManager = getSupportFragmentManager();
		// Prefetch tools fragment
		toolsFragment = (ChatToolsFragment) mFragmentManager
				.findFragmentById(R.id.chat_tools_fragment_container);
		// The tools fragment must be present in the layout. It is hidden at once, so the page
		// opens with only the input bar.
		mFragmentManager.beginTransaction().hide(toolsFragment).commit();

		bottomBar = (ChatBottomBar) findViewById(R.id.chat_inputbar);
		bottomBar.setSendListener(ChatActivity.this);
		bottomBar.setVoiceListener(ChatActivity.this);
		bottomBar.setMoreListener(ChatActivity.this);

		editHandler = new ChatEditHandler(bottomBar.getInputEdit());

		// Touching the input closes an open tools panel. Returning false leaves the touch
		// unconsumed, so the field still gets focus and the keyboard.
		bottomBar.getInputEdit().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (toolsFragment.isVisible()) {
					bottomBar.voiceButton.setImageResource(R.drawable.chat_long_audio_no_pick);
					mFragmentManager.beginTransaction().hide(toolsFragment)
							.commit();
				}
				return false;
			}
		});

		bindSession();

		ChatGameManager.getInstance().addObserver(ChatActivity.this);
		ChatMessageManager.getInstance().registerObserver(sessionId,
				ChatActivity.this);
		ChatSessionManager.getInstance().addObserver(this);

		// Load recent messages from database
		loadRecentMessages();
	}

	@Override
	protected void onDestroy() {
		// Saves the trimmed input as the draft, even when it is empty, so a sent or cleared
		// message replaces the old draft; bindSession restores nothing for an empty draft. Then it
		// removes the three observers.
		super.onDestroy();
		guideWindow = null;

		final String input = bottomBar.getInputEdit().getText().toString().trim();
		if (sessionModel != null) {
			sessionModel.draft = input;
			sessionModel.draftTime = System.currentTimeMillis();
			DBEvent.sendDbRequest(new NoArgDBRequest() {
				@Override
				public final void dbOperation() {
					// The draft is written to the stored BiBiSession found by sid, and session
					// observers are notified. If no row exists, nothing is saved.
					BiBiSession session = (BiBiSession) Model.load(
							BiBiSession.class, "sid = ?", sessionId);
					if (session != null) {
						session.draft = sessionModel.draft;
						session.save();
						ChatSessionManager.getInstance().notifyObserversUpdate(
								session);
					}
				}
			});
		}
		ChatGameManager.getInstance().removeObserver(ChatActivity.this);
		ChatMessageManager.getInstance().unregisterObserver(sessionId);
		ChatSessionManager.getInstance().removeObserver(ChatActivity.this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Handles a new launch into this page. Origin and game are always taken from the new
		// intent, but the observers and the header switch only when the new session id is
		// non-empty and different.
		super.onNewIntent(intent);

		if (intent != null) {
			final String newSessionId = intent.getStringExtra(KEY_SESSION_ID);
			sessionFrom = intent.getIntExtra(ChatActivity.KEY_SESSION_FROM,
					ChatActivity.SESSION_FROM_NORMAL);
			final SessionModel newSessionModel = intent.getParcelableExtra(KEY_SESSION_MODEL);

			Bundle bundle = intent.getBundleExtra("bundle");
			if (bundle != null) {
				pendingChatGame = bundle.getParcelable(KEY_CHAT_GAME_MODEL);
			}

			// Re-register listener
			if (!TextUtils.isEmpty(newSessionId)
					&& !newSessionId.equals(sessionId)) {
				// Observers keyed by the old id are removed while sessionId still holds that id,
				// and are registered again after it changes.
				ChatMessageManager.getInstance().unregisterObserver(sessionId);
				ChatSessionManager.getInstance().removeObserver(this);

				sessionId = newSessionId;
				sessionModel = newSessionModel;

				ChatMessageManager.getInstance().registerObserver(sessionId,
						ChatActivity.this);
				ChatSessionManager.getInstance().addObserver(this);

				bindSession();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// btn_post_comment is consumed with no action; other items go to the default handling.
		if (item.getItemId() == R.id.btn_post_comment) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the page closes any guide tip and the tools panel and resets both icons, so the
		// bar is in its plain state on return.
		if (guideWindow != null) {
			guideWindow.dismiss();
		}

		if (toolsFragment != null && toolsFragment.isVisible()) {
			toolsFragment.showPanel(-1);
			bottomBar.voiceButton.setImageResource(R.drawable.chat_long_audio_no_pick);
			bottomBar.moreButton.setImageResource(R.drawable.chat_more);
			mFragmentManager.beginTransaction().hide(toolsFragment)
					.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the page marks the session as read.
		ChatSessionManager.getInstance().markSessionRead(sessionId);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
