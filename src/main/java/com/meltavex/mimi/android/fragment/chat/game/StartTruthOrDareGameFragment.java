/*
 * Lets a chat session member start a truth or dare game: it loads candidate questions for the
 * session, lets the user pick one, and then sends either a typed truth answer or a dare photo. The
 * game_type and session_id arguments set by start choose the mode and the target session. The
 * question list is fetched when the activity is created and again on each refresh click. Picking a
 * question stores its text in userId and enables the next-step menu text, which opens TruthDialog
 * or DareDialog depending on gameType. Each successful send notifies ChatGameManager observers for
 * the session and then navigates back.
 */
package com.meltavex.mimi.android.fragment.chat.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.devspark.progressfragment.ProgressFragment;
import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.fragment.publish.CropImageActivity;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.utils.ImagePickUtil;
import com.meltavex.mimi.android.utils.ImageUtil;
import com.meltavex.mimi.android.utils.Methods;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mobile.android.utils.AppMethods;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * 发起真心话/大冒险
 */
public class StartTruthOrDareGameFragment extends ProgressFragment implements
		GameQuestionListAdapter$OnQuestionSelectedListener, View.OnClickListener {
	private ActionBar mActionBar;
	/**
	 * Mode read from the game_type argument: the menu handler treats 1 as truth and 2 as dare,
	 * while the title treats every value other than 1 as dare.
	 */
	int gameType = 1;
	String sessionId;
	private View rootView;
	private ListView questionListView;
	private View refreshButton;
	GameQuestionListAdapter questionAdapter;
	/**
	 * Text view that acts as the next-step menu item; it is null until onCreateOptionsMenu runs
	 * and is disabled whenever no question is selected.
	 */
	TextView nextMenuItem;
	/**
	 * Holds the text of the selected question (see onQuestionSelected), which both dialogs show
	 * and both send calls pass on.
	 */
	String userId;
	/**
	 * Set when the dare dialog launches the camera, and read back in onActivityResult to find the
	 * captured image.
	 */
	Uri imageUri;
	View mEmptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are absent when the fragment is created without start; in that case gameType
		// stays 1 and sessionId stays null.
		Bundle bundle = getArguments();
		if (bundle != null) {
			gameType = bundle.getInt("game_type");
			sessionId = bundle.getString("session_id");
		}
	}

	/**
	 * Opens this fragment inside TerminalActivity with the same keys that onCreate reads.
	 */
	public static void start(Context context, int gameType, String sessionId) {
		Bundle params = new Bundle();
		params.putString("session_id", sessionId);
		params.putInt("game_type", gameType);
		TerminalActivity.startFragment(context, StartTruthOrDareGameFragment.class, params);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		mActionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		if (mActionBar != null) {
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			if (gameType == 1) {
				mActionBar.setTitle("发起真心话");
			} else {
				mActionBar.setTitle("发起大冒险");
			}
			mActionBar.setIcon(R.drawable.menubar_icon_back);
			mActionBar.setDisplayUseLogoEnabled(true);

		}

		// Inflated without a parent and installed later through setContentView in
		// onActivityCreated; onCreateView returns the ProgressFragment's own container instead.
		rootView = inflater.inflate(R.layout.game_in_chat_room_quesion_layout,
				null);

		questionListView = (ListView) rootView
				.findViewById(R.id.question_listview);
		refreshButton = rootView.findViewById(R.id.question_refresh_btn);
		mEmptyView = rootView.findViewById(R.id.empty_view);
		questionAdapter = new GameQuestionListAdapter(getActivity());
		questionListView.setAdapter(questionAdapter);

		refreshButton.setOnClickListener(this);
		questionAdapter.setOnQuestionSelectedListener(this);
		View content = super.onCreateView(inflater, container,
				savedInstanceState);
		content.setBackgroundResource(R.drawable.chat_room_default_bg);
		return content;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(rootView);
		D = true;
		// Questions are requested only after the content view is set, so the callback updates
		// views that are already attached.
		loadQuestions();
	}

	@Override
	public void onActivityResult(int requestCode, final int resultCode,
			Intent intent) {
		switch (requestCode) {
		// Acts only when showDareDialog stored a capture URI; the captured file is passed to
		// cropping rather than uploaded directly.
		case 64730:
			if (resultCode == Activity.RESULT_OK && imageUri != null) {
				handleImageCaptured(imageUri);
			}
			break;

		// Reads the image URI from the result intent and uploads that image as the dare.
		case 1201:
			if (resultCode == Activity.RESULT_OK) {
				handleImagePicked(intent);
			}
			break;
		default:
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.question_refresh_btn:
			loadQuestions();
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches questions for gameType and sessionId. On success, each reload hides the empty view,
	 * disables next and clears the selection before showing the new list, so a stale pick cannot
	 * be sent. On failure, only the empty view is shown and the old list stays in place.
	 */
	private void loadQuestions() {
		super.b(false, true);
		INetResponse response = new INetResponse() {
			public void onResponse(INetRequest request, JsonValue response) {
				final JsonObject result = (JsonObject) response;
				if (ServiceError.isSuccess(result)) {
					// The session level from the response goes to parseQuestions together with
					// gameType.
					int level = (int) result.getNum("session_level");
					final List<GameQuestion> questions = GameQuestion
							.parseQuestions(result.getJsonArray("questions"), level,
									gameType);
					// Views are changed only on the UI thread and only while
					// Methods.isFragmentAlive holds, because getActivity() is needed to post the
					// update.
					if (Methods.isFragmentAlive(StartTruthOrDareGameFragment.this))
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								mEmptyView.setVisibility(View.GONE);
								if (nextMenuItem != null) {
									nextMenuItem.setEnabled(false);
								}
								questionAdapter.clearSelection(-1);
								questionAdapter.setQuestions(questions);
								refreshContentState();
							}
						});

				} else {
					if (Methods.isFragmentAlive(StartTruthOrDareGameFragment.this))
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								mEmptyView.setVisibility(View.VISIBLE);
								refreshContentState();
							}
						});
				}
			}
		};
		ServiceProvider.getQuestions(gameType, sessionId, response);
	}

	@Override
	public final void onQuestionSelected(String question) {
		// The selected question text is kept in userId; the dialogs show it and the send calls
		// pass it to the server.
		this.userId = question;
		
		nextMenuItem.setEnabled(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem item = menu.add("下一步");
		MenuItemCompat.setShowAsAction(item,
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		nextMenuItem=Methods.createMenuTextView(getActivity(), item, "下一步", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Values other than 1 and 2 do nothing.
				switch (gameType) {
				case 1:
					showTruthDialog();
					break;
				case 2:
					showDareDialog();
					break;
				}

			}
		});
		// Starts disabled until a question is selected.
		nextMenuItem.setEnabled(false);


		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().onBackPressed();
			result = true;
			break;
		}
		if (result) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showTruthDialog() {
		final TruthDialog dialog = new TruthDialog(getActivity());
		dialog.setTitleText(R.string.truth_title);
		dialog.setQuestion(userId);
		// The confirm button only closes the dialog; in TruthDialog it is labelled cancel, and the
		// cancel button, labelled confirm, is the one that sends the answer.
		dialog.setConfirmListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCancelListener(new View.OnClickListener() {
			public void onClick(View v) {
				// getText returns the trimmed answer with newlines removed; this button is enabled
				// only for a non-blank answer.
				String question = dialog.getText();
				sendTruthGame(question);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showDareDialog() {
		final DareDialog dialog = new DareDialog(getActivity());
		dialog.setTitleText(R.string.dare_title);
		dialog.showHintImage(R.drawable.chat_camera_icon);
		dialog.showMessage(userId);
		dialog.setConfirmListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCancelListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// The camera is launched from this fragment so its result comes back to
				// onActivityResult; the returned URI is kept for that callback.
				imageUri = ImagePickUtil
						.captureImageFromFragment(StartTruthOrDareGameFragment.this);
			}
		});
		dialog.show();
	}

	/**
	 * Posts the typed answer with the session and the selected question. refreshContentState runs
	 * after every response, while the toast, observer notification and back navigation happen only
	 * on success.
	 */
	private void sendTruthGame(String question) {
		super.b(false, true);
		ServiceProvider.sendTruthGame(sessionId, userId, question,
				new INetResponse() {

					@Override
					public void onResponse(INetRequest request, JsonValue response) {
						JsonObject result = (JsonObject) response;
						if (ServiceError.isSuccess(result)) {
							String msg = result.getString("msg");
							AppMethods.showToast(msg);
							if (Methods.isFragmentAlive(StartTruthOrDareGameFragment.this))
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ChatGameManager.getInstance().notifyObserversOnNotify(sessionId,"游戏发送成功");
									getActivity().onBackPressed();

								}
							});
						}
						refreshContentState();

					}

				});

	}

	/**
	 * 选择照片后的处理
	 * 
	 * @param result
	 */
	private void handleImagePicked(Intent result) {
		Uri imageUri = ImagePickUtil.getExtraImageUri(result);
		// A missing URI in the result ends the handler without any network call.
		if (imageUri == null) {
			return;
		}
		FileInputStream is = null;
		try {
			super.b(false, true);
			is = new FileInputStream(new File(imageUri.getPath()));
			final byte[] data = ImageUtil.readBytes(is);

			// A null byte array is treated like a read error: a toast is shown and nothing is
			// uploaded.
			if (data == null) {
				super.b(true, true);
				AppMethods.showToast("读取照片出错，再重新试一下吧");
				return;
			}
			INetResponse response = new INetResponse() {

				@Override
				public void onResponse(INetRequest request, JsonValue response) {
					JsonObject result = (JsonObject) response;
					if (ServiceError.isSuccess(result)) {
						String msg = result.getString("msg");
						AppMethods.showToast(msg);
						if (Methods.isFragmentAlive(StartTruthOrDareGameFragment.this))
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ChatGameManager.getInstance().notifyObserversOnNotify(sessionId,"游戏发送成功");
								getActivity().onBackPressed();

							}
						});
					}
					refreshContentState();

				}

			};
			// Uploads the raw image bytes with the session and the selected question text.
			ServiceProvider.sendDareGame(sessionId, userId, data,
					response);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			super.b(true, true);
			AppMethods.showToast("内存不足，请清理内存后重试");
		} catch (IOException e) {
			e.printStackTrace();
			super.b(true, true);
			AppMethods.showToast("读取照片出错，再重新试一下吧");
		}

	}

	private void handleImageCaptured(Uri uri) {
		CropImageActivity.startCropActivity(this, uri);
	}

	/**
	 * Posts to the UI thread only while the fragment is alive, because getActivity() is used to do
	 * so.
	 */
	private void refreshContentState() {
		if (Methods.isFragmentAlive(this))
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					StartTruthOrDareGameFragment.this.e(true);
				}
			});
	}
}
