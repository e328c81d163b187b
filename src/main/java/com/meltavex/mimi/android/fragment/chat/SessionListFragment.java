/*
 * Shows the chat session list loaded from the database, with a header holding two action entries
 * and an empty-state view, and keeps it current as a ChatSessionManager observer. onCreateView
 * builds the list, header and adapter. onActivityCreated hands the content to ProgressFragment,
 * registers the observer and loads with noResultLoad true, so an empty database starts
 * syncSessionList. Each observer callback updates the adapter on the UI thread, toggles the empty
 * view and tells HomeActivity whether any session is unread. The second action opens a dialog to
 * pick or capture an image; onActivityResult sends that image to cropping and then to the paper
 * plane editor.
 */
package com.meltavex.mimi.android.fragment.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;

import com.devspark.progressfragment.ProgressFragment;
import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.HomeActivity;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.activity.base.ApplyArgumentInterface;
import com.meltavex.mimi.android.fragment.paperplane.PaperPlaneEditFragment;
import com.meltavex.mimi.android.fragment.paperplane.PaperPlaneStartDialog;
import com.meltavex.mimi.android.fragment.publish.CropImageActivity;
import com.meltavex.mimi.android.friends.PeopleListFragment;
import com.meltavex.mimi.android.talk.chat.ChatSessionManager;
import com.meltavex.mimi.android.talk.chat.ChatSessionManager.IOnChatSessionObserver;
import com.meltavex.mimi.android.utils.ImagePickUtil;
import com.meltavex.mobile.android.network.talk.db.BiBiTalkDAO;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiSession;
import com.meltavex.mobile.android.network.talk.eventhandler.DBInUiRequest;
import com.meltavex.mobile.android.network.talk.eventhandler.actions.DBEvent;

import java.util.ArrayList;
import java.util.List;

/**
 *         聊天列表fragment
 * 
 */
public class SessionListFragment extends ProgressFragment implements
		ApplyArgumentInterface, IOnChatSessionObserver {

	SessionListAdapter adapter;

	/**
	 * 拍照得到的待裁剪图片路径
	 */
	Uri cropImageUri;

	private View contentView;
	private View headerView;
	private View firstActionView;
	private View secondActionView;
	private ListView listView;
	/**
	 * Lives inside the list header, so it scrolls with the list rather than replacing it; it is
	 * visible only while the adapter holds zero sessions.
	 */
	View mEmptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent and kept for onActivityCreated, which passes it to
		// setContentView; this method itself returns the superclass view.
		contentView = inflater.inflate(R.layout.fragment_talks, null);
		listView = (ListView) contentView.findViewById(R.id.lv_sessions);
		headerView = inflater.inflate(R.layout.header_session_list, null);
		mEmptyView = headerView.findViewById(R.id.rl_empty);
		firstActionView = headerView.findViewById(R.id.rl_first_action);
		firstActionView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TerminalActivity.startFragment(getActivity(), PeopleListFragment.class,
						null);
			}
		});
		secondActionView = headerView.findViewById(R.id.rl_second_action);
		secondActionView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PaperPlaneStartDialog dialog = new PaperPlaneStartDialog(
						getActivity());
				dialog.setButtonListeners(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ImagePickUtil.pickImageFromFragment(SessionListFragment.this);
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The capture branch of onActivityResult crops this URI rather than
						// reading the result intent, so it must be stored here.
						cropImageUri = ImagePickUtil.captureImageFromFragment(SessionListFragment.this);
					}
				});
				dialog.show();
			}
		});
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(headerView);
		adapter = new SessionListAdapter(getActivity());
		listView.setAdapter(adapter);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * Reloads from the database with noResultLoad false, so an empty result shows the empty view
	 * instead of syncing again.
	 */
	@Override
	public final void refreshSessionList(){
		loadSessions(false);
	}

	/**
	 * 从数据库加载会话列表
	 * 
	 * @param noResultLoad
	 *            没有会话列表的情况下，是否需要同步会话列表
	 */
	private void loadSessions(final boolean noResultLoad) {
		// dbOperation runs the query and conversion, and its return value arrives as output in
		// onDbOperationFinishInUI, which touches the views.
		DBInUiRequest request = new DBInUiRequest(null) {

			@Override
			public Object dbOperation(Object input) {
				List<BiBiSession> list = BiBiTalkDAO.getSessionList();
				// A null list and an empty list both produce null output.
				if(list != null && list.size() != 0){
					List<SessionModel> sessionModels = new ArrayList<SessionModel>(
							list.size());
					for (BiBiSession session : list) {
						sessionModels.add(SessionModel.fromSession(null, session));
					}
					return sessionModels;
				}
				return null;
			}

			@Override
			public void onDbOperationFinishInUI(Object input, Object output) {
				@SuppressWarnings("unchecked")
				final List<SessionModel> sessions = (List<SessionModel>) output;
				SessionListFragment.this.e(true);
				SessionListFragment.this.adapter.setSessions(sessions);
				// Example: the first load (noResultLoad true) with zero rows calls syncSessionList
				// and leaves the empty view and tabs unchanged, while a refresh with zero rows
				// shows the empty view.
				if ((sessions == null || sessions.size() == 0) && noResultLoad) {
					ChatSessionManager.getInstance().syncSessionList();
				} else {
					if (adapter.getCount() == 0) {
						mEmptyView.setVisibility(View.VISIBLE);
					} else {
						mEmptyView.setVisibility(View.GONE);
					}
					// The cast assumes the host is HomeActivity; any other host throws
					// ClassCastException.
					if (adapter != null && getActivity() != null) {
						// 更新
						boolean hasUnread = adapter.hasUnreadSession();
						((HomeActivity) getActivity())
								.updateSectionTabs(hasUnread);
					}
				}
			}
		};
		DBEvent.sendDbRequest(request);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(contentView);
		super.b(false, true);
		// Paired with removeObserver in onDestroy.
		ChatSessionManager.getInstance().addObserver(this);
		loadSessions(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 列表滚动到顶部，并返回第一个操作入口
	 */
	public final View getFirstActionView() {
		if(listView != null){
			// The header is at position 0, so this brings the action entries into view.
			listView.setSelection(0);
		}
		return firstActionView;
	}

	public final View getSecondActionView() {
		return secondActionView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ChatSessionManager.getInstance().removeObserver(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-sorts before notifying, so the order again follows SessionModel.compareTo: unread or
		// game first, then newest.
		adapter.sortSessions();
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onSessionChanged(final BiBiSession session) {
		// 会话列表变动
		if (adapter != null && session != null) {
			// Work is posted to the UI thread because it changes the adapter and views.
			SessionListFragment.this.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					SessionModel model = adapter.findSession(session.sid);
					boolean isNew = (model == null);
					// A found model is updated in place, so only re-sorting is needed; a new one
					// must go through addSession.
					model = SessionModel.fromSession(model, session);
					if (isNew) {
						adapter.addSession(model);
					} else {
						adapter.sortSessions();
						adapter.notifyDataSetChanged();
					}
					if (adapter.getCount() == 0) {
						mEmptyView.setVisibility(View.VISIBLE);
					} else {
						mEmptyView.setVisibility(View.GONE);
					}
					if (adapter != null && getActivity() != null) {
						boolean hasUnread = adapter.hasUnreadSession();
						((HomeActivity) getActivity())
								.updateSectionTabs(hasUnread);
					}
				}
			});
		}
	}

	@Override
	public final void onSessionAdded(final BiBiSession session) {
		// 收到新会话
		SessionListFragment.this.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (adapter != null) {
					// Unlike onSessionChanged, no lookup by sid is done before adding.
					SessionModel model = SessionModel.fromSession(null, session);
					adapter.addSession(model);
					if (adapter.getCount() == 0) {
						mEmptyView.setVisibility(View.VISIBLE);
					} else {
						mEmptyView.setVisibility(View.GONE);
					}
					if (adapter != null && getActivity() != null) {
						// 更新
						boolean hasUnread = adapter.hasUnreadSession();
						((HomeActivity) getActivity())
								.updateSectionTabs(hasUnread);
					}
				}
			}
		});
	}

	@Override
	public final void onSessionRemoved(final BiBiSession session) {
		// 会话删除
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (adapter != null) {
					// Removal is keyed by sid, so sessions without one are ignored.
					if (session != null && !TextUtils.isEmpty(session.sid)) {
						adapter.removeSession(session.sid);
						if (adapter.getCount() == 0) {
							mEmptyView.setVisibility(View.VISIBLE);
						} else {
							mEmptyView.setVisibility(View.GONE);
						}
						if (adapter != null && getActivity() != null) {
							// 更新
							boolean hasUnread = adapter.hasUnreadSession();
							((HomeActivity) getActivity())
									.updateSectionTabs(hasUnread);
						}
					}
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		// The first branch crops the stored capture URI, the second crops the image resolved from
		// the gallery result, and the third takes the image URI from the result extras and opens
		// the paper plane editor.
		switch (requestCode) {
		case 64730:
			if (resultCode == Activity.RESULT_OK) {
				// Null when no capture was started from this fragment.
				if (cropImageUri != null) {
					CropImageActivity.startCropActivity(this, cropImageUri);
				}
			}
			break;
		case 64731:
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = ImagePickUtil
						.handleGalleryResult(getActivity(), result);
				if (uri != null) {
					CropImageActivity.startCropActivity(this, uri);
				}
			}
			break;
		case 1201:
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = ImagePickUtil.getExtraImageUri(result);
				if(uri != null){
					PaperPlaneEditFragment.start(getActivity(), uri);
				}
			}
			break;
		}
	}
}
