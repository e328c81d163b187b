/*
 * Screen for one chat session's settings: the user can rename the session, report it, and see the
 * session's games that are still active. onCreate reads the session id and name from the intent,
 * registers with ChatGameManager as an observer, and loads the games. Loaded games are filtered by
 * isGameActive and listed under a header view that also holds the empty-state view. Observer
 * callbacks add or update rows on the UI thread, for games of this session only. onActivityResult
 * crops a picked image and sends it as the reply to pendingGame, then saves the game's new state
 * and shows it in a DareDialog.
 */
package com.meltavex.mimi.android.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.base.BaseFragmentActivity;
import com.meltavex.mimi.android.fragment.chat.ChatActivity;
import com.meltavex.mimi.android.fragment.chat.game.ChatGameHistory;
import com.meltavex.mimi.android.fragment.chat.game.ChatGameManager;
import com.meltavex.mimi.android.fragment.chat.game.ChatGameManager.IOnChatGameObserver;
import com.meltavex.mimi.android.fragment.chat.game.ChatGameManager.IOnLoadChatGamesListener;
import com.meltavex.mimi.android.fragment.chat.game.DareDialog;
import com.meltavex.mimi.android.fragment.publish.CropImageActivity;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.talk.chat.ChatLog;
import com.meltavex.mimi.android.talk.chat.ChatSessionManager;
import com.meltavex.mimi.android.talk.chat.ChatSessionManager$IOnSessionUpdateResponse;
import com.meltavex.mimi.android.utils.ImagePickUtil;
import com.meltavex.mimi.android.utils.ImageUtil;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mobile.android.network.talk.db.module.bibi.ChatGame;
import com.meltavex.mobile.android.network.talk.eventhandler.NoArgDBRequest;
import com.meltavex.mobile.android.network.talk.eventhandler.actions.DBEvent;
import com.meltavex.mobile.android.utils.AppInfo;
import com.meltavex.mobile.android.utils.AppMethods;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChatSettingActivity extends BaseFragmentActivity implements ChatGameManager.IOnChatGameObserver {
	private ListView listView;

	private EditText nameEdit;
	private TextView confirmButton;
	private RelativeLayout emptyLayout;
	private TextView emptyTitle;
	private TextView emptyHint;

	private View mHeaderView;

	private String sessionName;
	String sessionId;

	ProgressDialog mProgressDialog;
	/**
	 * Read in onActivityResult. The image at this URI is passed to CropImageActivity once the
	 * first result comes back OK.
	 */
	Uri pendingImageUri;
	/**
	 * The game that receives the cropped image as its reply. It is captured when the second result
	 * arrives.
	 */
	ChatGame pendingGame;

	ChatSettingActivity$GameListAdapter adapter;

	private static int requestCode = 0x1111;

	/**
	 * Puts the session name and id under the same extra keys that onCreate reads back. The
	 * activity is started for a result under requestCode so the calling ChatActivity gets told
	 * when this screen finishes.
	 */
	public static void start(ChatActivity activity, String sessionId, String sessionName) {
		Intent intent = new Intent(activity, ChatSettingActivity.class);
		intent.putExtra("session_name", sessionName);
		intent.putExtra("session_id", sessionId);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Decides by localState. State 1 stays active until 3600000 ms (one hour) after sendTime,
	 * state 3 is always active, state 5 stays active until 180000 ms after readTime, and every
	 * other state is inactive. Example: a state-5 game read 120000 ms ago gives 180000 - 120000 =
	 * 60000 > 0, so it is active; at 180000 ms or later it is not.
	 */
	public static boolean isGameActive(ChatGame game) {
		boolean flag = true;
		long time = System.currentTimeMillis();
		if (game.localState == 1) {
			if ((game.sendTime + 3600000L - time) <= 0L) {
				flag = false;
			}
		} else if (game.localState != 3) {
			if (game.localState == 5) {
				if ((game.readTime + 180000L - time) <= 0L) {
					flag = false;
				}
			} else {
				flag = false;
			}
		}
		return flag;
	}

	final void hideEmptyView() {
		emptyLayout.setVisibility(View.GONE);
	}

	/**
	 * The error flag only picks between two text pairs: a load-failure message or a no-games
	 * message. The layout lives inside the list header, so it shows above any rows.
	 */
	final void showEmptyView(boolean error) {
		emptyLayout.setVisibility(View.VISIBLE);
		if (error) {
			emptyTitle.setText("对不起，获取游戏列表失败");
			emptyHint.setText("请检查一下您的网络环境然后重试");
		} else {
			emptyTitle.setText("你们没有进行中的游戏");
			emptyHint.setText("快去试试真心话大冒险游戏\n帮你们更快的成为朋友");
		}
	}

	/**
	 * Creates the dialog lazily and reuses it, so one dialog serves every step. A call while it is
	 * already showing only replaces the message. It is never shown once the activity is finishing.
	 */
	public final void showProgress(String text) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setMessage(text);
		if (!mProgressDialog.isShowing() && !isFinishing()) {
			mProgressDialog.show();
		}
	}

	@Override
	public final void onNotify(String obj) {
	}

	/**
	 * After the adapter drops the row, an empty item list switches the header to the no-games
	 * message. With no adapter, nothing happens.
	 */
	public final void removeGame(String gameId) {
		if (adapter != null) {
			adapter.removeGameById(gameId);
			if (adapter.items.size() == 0) {
				showEmptyView(false);
			}
		}
	}

	public final void hideProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public final void onReceive(final ChatGame game) {
		ChatLog.log("ChatSettingActivity onRecvNewChatGame chatGame.localState = %d", game.localState);
		// Only games of this screen's session are handled. Unlike the initial load, no
		// isGameActive filter is applied here.
		if (adapter != null 
				&& game != null 
				&& sessionId != null 
				&& sessionId.equals(game.sessionId)) {
			// The adapter and views are touched only on the UI thread. The game is wrapped in a
			// ChatGameHistory to match the adapter's item type.
			runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	    			ChatGameHistory chatGameHisotry = new ChatGameHistory();
	    			chatGameHisotry.game = game;
	    			adapter.addOrUpdate(chatGameHisotry);
	    			// Rechecked after every change, so the empty view tracks the adapter's count.
	    			if (adapter.getCount() > 0) {
	    				hideEmptyView();
	    			} else {
	    				showEmptyView(false);
	    			}
	            }
	        });
		}
	}

	@Override
	public final void onUpdate(final ChatGame game) {
		ChatLog.log("ChatSettingActivity onChatGameUpdate chatGame.localState = %d", game.localState);
		// Same filter and UI-thread handoff as onReceive. An update for a game not yet listed is
		// added via addOrUpdate.
		if (adapter != null 
				&& game != null 
				&& sessionId != null 
				&& sessionId.equals(game.sessionId)) {
			runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	    			ChatGameHistory chatGameHisotry = new ChatGameHistory();
	    			chatGameHisotry.game = game;
	    			adapter.addOrUpdate(chatGameHisotry);
	    			if (adapter.getCount() > 0) {
	    				hideEmptyView();
	    			} else {
	    				showEmptyView(false);
	    			}
	            }
	        });
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// The crop started here reports back under 0x4b1 below.
			case 0xfcda: {
				if (resultCode == RESULT_OK) {
					if (pendingImageUri != null) {
						CropImageActivity.startForResult(this, pendingImageUri, true, false, 0x4b1);
					}
				}	
				break;
			}
			case 0x4b1: {
				if (resultCode == RESULT_OK) {
					// The crop result carries the cropped image's URI in the intent. Without it,
					// nothing is sent.
					Uri uri = ImagePickUtil.getExtraImageUri(data);
					if (uri != null) {
						final Uri imageUri = uri;
						// Final copies let the response and DB callbacks use the URI and game that
						// were current when this result arrived.
						final ChatGame game = pendingGame;
						try {
					    	// The progress dialog is shown before reading, so every later branch
					    	// has to hide it: a null read, each caught error, and both response
					    	// outcomes.
					    	showProgress("正在发送……");
							// Reads the whole cropped file into memory from the URI's path, which
							// is why OutOfMemoryError is caught alongside IOException.
							byte imageBytes[] = ImageUtil.readBytes(new FileInputStream(new File(uri.getPath())));
							if (imageBytes != null) {
								INetResponse response = new INetResponse() {
				                    public final void onResponse(INetRequest iNetRequest, JsonValue response) {
				                    	final JsonObject jsonObject = (JsonObject) response;
										ChatLog.log("sendDareGame response = %s", response.toJsonString());
										// On success, the game is marked as answered and read
										// (localState 5) with both timestamps set to now, and the
										// local image URI is kept as replyAnswerImg.
										if (ServiceError.noError(jsonObject)) {
											DBEvent.sendDbRequest(new NoArgDBRequest(){
												public final void dbOperation() {
													game.replyTime = System.currentTimeMillis();
													game.readTime = System.currentTimeMillis();
													game.localState = 5;
													game.replyAnswerImg = imageUri.toString();
													game.save();
	        										// The dialog and progress work is handed to the UI
	        										// thread, whichever thread runs dbOperation.
	        										runOnUiThread(new Runnable() {
	        											@Override
	        											public void run() {
	        												hideProgress();
	        												final DareDialog dialog = new DareDialog(ChatSettingActivity.this);
	        											    dialog.showMessage(game.question);
	        												// The dialog counts down from
	        												// ChatGameManager.readTimeoutMillis and shows the
	        												// game's question. Its second image is the reply
	        												// image when this user owns the game (isGameOwner ==
	        												// 1), otherwise the sender's answer image.
	        												dialog.showCountDown(ChatGameManager.readTimeoutMillis);
	        												if (game.isGameOwner == 1) {
	        													dialog.loadSecondImage(game.replyAnswerImg);
	        												} else {
	        													dialog.loadSecondImage(game.fromAnswerImg);
	        												}
	        												dialog.show();
	        												if (game.localState != 5) {
	        													DBEvent.sendDbRequest(new NoArgDBRequest(){
	        														@Override
	        														public final void dbOperation() {
	        															game.readTime = System.currentTimeMillis();
	        															game.localState = 5;
	        															game.save();
	        															ChatGameManager.getInstance().onGameStateChanged(game);
	        														}
	        													});

	        													ServiceProvider.readGame(game.gameId, null);
	        												}
	        											}
	        										});
	        										// Runs after save, so the manager sees the
	        										// already-updated state.
	        										ChatGameManager.getInstance().onGameStateChanged(game);
												}
											});
										} else {
											// A server error only hides the progress. No message
											// is shown to the user.
											runOnUiThread(new Runnable(){
												@Override
												public void run() {
													hideProgress();
							    					}
							    				});
										}
				                    }
			                    };
		                    
		                    ServiceProvider.sendDareGame(pendingGame.gameId, imageBytes, response);											
						} else {
							hideProgress();
							AppMethods.showToast("读取照片出错，再重新试一下吧");
						}
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							hideProgress();
							AppMethods.showToast("内存不足，请清理内存后重试");
						} catch (IOException e) {
							e.printStackTrace();
							hideProgress();
							AppMethods.showToast("读取照片出错，再重新试一下吧");
						}
					}
				}
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read only when an intent exists, so sessionId and sessionName can stay null.
		// sessionId then fails the session filter in the observer callbacks.
		setContentView(R.layout.chat_setting);

		if (getIntent() != null) {
			sessionName = getIntent().getStringExtra("session_name");
			sessionId = getIntent().getStringExtra("session_id");
		}
		// Registered before loading so updates that arrive during the load are not missed. Paired
		// with removeObserver in onDestroy.
		ChatGameManager.getInstance().addObserver(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setLogo(R.drawable.top_actionbar_back_icon);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setTitle("聊天中心");
		}

		// The header carries the name field, the report button and the empty-state views. All of
		// them are looked up through mHeaderView, not the activity layout.
		mHeaderView = View.inflate(this, R.layout.chat_setting_header, null);
		nameEdit = (EditText) mHeaderView.findViewById(R.id.name_edit);
		nameEdit.setText(sessionName);

		confirmButton = (TextView) mHeaderView.findViewById(R.id.chat_report);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgress("请求发送中...");
				// On success the screen closes. On failure only the dialog is dismissed and the
				// user stays here.
				ChatSessionManager.reportSession(sessionId, new ChatSessionManager$IOnSessionUpdateResponse() {
					@Override
					public void onSuccess() {
						// The response callbacks may run off the UI thread, so dialog and finish
						// calls are posted to the UI handler.
						AppInfo.getUiHandler().post(new Runnable() {
							@Override
							public void run() {
								if (mProgressDialog != null && mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								finish();
							}
						});
					}

					@Override
					public void onFailure() {
						AppInfo.getUiHandler().post(new Runnable() {
							@Override
							public void run() {
								if (mProgressDialog != null && mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
							}
						});
					}
				});
			}
		});

		emptyLayout = (RelativeLayout) mHeaderView.findViewById(R.id.empty_layout);
		emptyTitle = (TextView) mHeaderView.findViewById(R.id.empty_title);
		emptyHint = (TextView) mHeaderView.findViewById(R.id.empty_hint);

		listView = (ListView) findViewById(R.id.chatgame_list);
		// The header is added before setAdapter.
		listView.addHeaderView(mHeaderView);
		adapter = new ChatSettingActivity$GameListAdapter(this, this);
		listView.setAdapter(adapter);
		// The dialog is dismissed in both loader outcomes.
		showProgress("游戏列表加载中,,,");
		ChatGameManager.getInstance().loadChatGames(sessionId, new ChatGameManager.IOnLoadChatGamesListener() {
			@Override
			public final void onLoadSuccess(final List games) {
				runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		    			// An empty or null result shows the no-games view rather than the error
		    			// view. Example: three loaded games of which none passes isGameActive also
		    			// ends in the no-games view.
		    			if (games != null && games.size() != 0) {
		    				if (adapter != null) {
		    					if (games != null && games.size() != 0) {
		    						List chatGames = new ArrayList(games.size());
			    					for (Iterator iter = games.iterator(); iter.hasNext();) {
			    						ChatGame chatGame = (ChatGame) iter.next();
			    						ChatGameHistory history = new ChatGameHistory();
			    						history.game = chatGame;
			    						if (isGameActive(chatGame)) {
			    							chatGames.add(history);
			    						}
			    					}

			    					if (chatGames.size() == 0) {
			    						showEmptyView(false);
			    					} else {
			    						hideEmptyView();
			    						adapter.setGames(chatGames);
			    					}
			    				} else {
			    					showEmptyView(false);
			    				}
		    				}
		    				hideProgress();
		    			} else {
		    				showEmptyView(false);
		    				hideProgress();
		    			}
		            }
		        });
			}

			@Override
			public final void onLoadFailed() {
				runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		                showEmptyView(true);
		                hideProgress();
		            }
		        });
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.chat_setting, menu);
		return true;
	}

	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops ChatGameManager from calling back into this destroyed activity. The
		// dialog is dismissed and dropped so it does not outlive the window.
		ChatGameManager.getInstance().removeObserver(this);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

	public void onLowMemory() {
		super.onLowMemory();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		// Returns true for every item handled here, including the validation failures, and defers
		// anything else to the superclass.
		if (item == null) {
			flag = super.onOptionsItemSelected(item);
		} else if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.menu_item_id_confirm) {
			// The name is trimmed before validation, so an all-space name counts as empty.
			String newSessionName = nameEdit.getText().toString().trim();
			if (TextUtils.isEmpty(newSessionName)) {
				AppMethods.showToast("聊天名称不能为空哦~");
				return true;
			}

			// length() counts UTF-16 characters: a 5-character name passes, and "abcdef" (6) is
			// rejected with a toast.
			int nameLength = newSessionName.length();
			if (nameLength > 5) {
				AppMethods.showToast("聊天名称不能超过五个字哦~");
				return true;
			}

			// An unchanged name closes the screen without a request. Otherwise the screen closes
			// only after the server confirms the rename.
			if (!newSessionName.equals(sessionName)) {
				showProgress("请求发送中...");
				ChatSessionManager.updateSessionName(
						sessionId, newSessionName,
						new ChatSessionManager$IOnSessionUpdateResponse() {
					@Override
					public void onSuccess() {
						AppInfo.getUiHandler().post(new Runnable() {
							@Override
							public void run() {
								if (mProgressDialog != null
										&& mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								finish();
							}
						});
					}

					@Override
					public void onFailure() {
						// On failure the screen stays open with the edited name still in the
						// field.
						AppInfo.getUiHandler().post(new Runnable() {
							@Override
							public void run() {
								if (mProgressDialog != null
										&& mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
							}
						});
					}
				});
			} else {
				finish();
			}

		} else {
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}
}
