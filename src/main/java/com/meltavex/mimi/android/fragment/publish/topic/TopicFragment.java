/*
 * Lets the user pick up to five topics from a grouped list fetched from the server, or from
 * keyword search results, and returns the chosen names to the calling fragment as an activity
 * result. start launches the screen inside TerminalActivity with any preselected names,
 * onCreateView reads them, and onActivityCreated binds the views, wires every listener and
 * requests the topic list, whose response builds groups and marks the preselected entries. Each
 * edit of the search box sends a search request, and its TopicSearchResponse posts a message to
 * handler, which decides between showing results and offering to create a new topic. handler,
 * refreshList and the listeners all share groups, searchResults, selectedItems and currentKeyword,
 * and they rebuild the row of selected-topic chips whenever the selection changes.
 */
package com.meltavex.mimi.android.fragment.publish.topic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devspark.progressfragment.ProgressFragment;
import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.SettingBindActivity;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.json.JsonArray;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mobile.android.utils.AppMethods;

import java.util.ArrayList;

public class TopicFragment extends ProgressFragment {

	/**
	 * Root layout inflated in onCreateView and passed to setContentView in onActivityCreated;
	 * every findViewById lookup goes through it, so it must exist before onActivityCreated runs.
	 */
	private View mView;
	private ActionBar mActionBar;
	ExpandableListView topicList;
	RelativeLayout browseLayout;
	RelativeLayout emptyLayout;
	FlowLayout selectedTopicsLayout;
	LinearLayout listContainer;
	Button confirmButton;
	private Button clearButton;
	LinearLayout searchInputLayout;
	RelativeLayout searchHintLayout;
	private TextView cancelButton;
	EditText searchInput;
	TopicAdapter adapter;
	/**
	 * Full topic list from the getTopics response, filled once on the UI thread and cleared in
	 * onDestroy; final so the adapter, refreshList and the listeners all see the same instance.
	 */
	final ArrayList<Group> groups = new ArrayList<Group>();
	/**
	 * Current picks in chip order, which is also the order of the returned "topics" array; the
	 * child-click and create-row paths refuse to add an item once it holds five.
	 */
	ArrayList<TopicItem> selectedItems = new ArrayList<TopicItem>();
	/**
	 * Latest search response; while it is non-empty, child clicks index into it instead of groups,
	 * so it must be cleared whenever the full list is shown again.
	 */
	ArrayList<Group> searchResults = new ArrayList<Group>();
	private Bundle arguments;
	/**
	 * Names passed by start under "topics"; read in onCreateView and applied only after the topic
	 * list has loaded.
	 */
	String[] initialTopics;

	RelativeLayout createTopicLayout;
	TextView createTopicText;
	CheckBox createTopicCheckBox;

	RelativeLayout resultContainer;

	Activity mActivity;
	/**
	 * Delete popup for the chip tapped last; each chip tap replaces it, and the popup's own click
	 * dismisses whatever is stored here.
	 */
	PopupWindow popupWindow;

	/**
	 * Dispatches on message.what: 74565 shows the full list, 1193046 handles a search that failed
	 * for a keyword, 291 rebuilds the chips from "selectList", and 4660 shows the results in
	 * "search_list" for the keyword under "create".
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			Bundle data = message.getData();
			ArrayList<Group> searchList;
			ArrayList<TopicItem> selectList;
			String keyword;

			switch (message.what) {
			case 74565:
				refreshList();

				break;

			case 1193046:
				keyword = data.getString("create");
				// Search failed: when both the request keyword and the current input are empty,
				// restore the full list; otherwise fall through to the create-topic offer.
				if (TextUtils.isEmpty(keyword)
						&& TextUtils.isEmpty(searchInput.getText().toString())) {
					if(selectedItems.size()==0){
						confirmButton.setEnabled(false);
					}else{
						confirmButton.setEnabled(true);
					}

					emptyLayout.setVisibility(View.GONE);
					createTopicLayout.setVisibility(View.GONE);
					topicList.setVisibility(View.VISIBLE);
					listContainer.setVisibility(View.VISIBLE);
					resultContainer.setVisibility(View.VISIBLE);

					adapter.setGroups(groups);
					for (int i = 0; i < adapter.getGroupCount(); i++) {
						topicList.expandGroup(i);
					}
				} else {
					searchResults.clear();
					// A keyword of just an ASCII or full-width '#' is wiped from the input, which
					// fires afterTextChanged again with empty text.
					if (!keyword.equals("#") && !keyword.equals("＃")) {
						// Keywords of up to 20 characters after trimming hide the list and show
						// the create-topic row.
						if (keyword.trim().length() <= 20) {
							currentKeyword = keyword.trim();
							
							emptyLayout.setVisibility(View.GONE);
							topicList.setVisibility(View.GONE);
							listContainer.setVisibility(View.VISIBLE);
							resultContainer.setVisibility(View.VISIBLE);
							createTopicLayout.setVisibility(View.VISIBLE);
							// Removing '#' characters with setText fires afterTextChanged, so a
							// new search starts for the stripped text; for example "#cat" becomes
							// "cat".
							if (keyword.indexOf("#") >= 0) {
								searchInput.setText(keyword.toString()
										.replaceAll("[#＃]", "").trim());
								searchInput
										.setSelection(searchInput.length());
							}
							
							// If stripping left nothing, go back to the full list instead of
							// offering an empty topic.
							if (searchInput.getText().toString().equals("")) {
								refreshList();
							} else {
								// For input "cat" the row reads "新建话题#cat#"; the create-row click
								// later cuts this text at index 4.
								createTopicText.setText("新建话题#"
										+ searchInput.getText().toString() + "#");
							}
							
						} else {
							// topics are limited to 20 characters
							if (keyword.trim().length() > 20) {
								// Longer keywords are cut to their first 20 characters; setting
								// the input text triggers a fresh search with the cut text.
								currentKeyword = keyword.trim().substring(0, 20);
								searchInput.setText(keyword.trim().substring(0,
										20));
								searchInput.setSelection(searchInput.length());
								
								emptyLayout.setVisibility(View.GONE);
								topicList.setVisibility(View.GONE);
								listContainer.setVisibility(View.VISIBLE);
								resultContainer.setVisibility(View.VISIBLE);
								createTopicLayout.setVisibility(View.VISIBLE);
								AppMethods.showToast("亲，话题最多只能输入20字哟~");
								// Re-checks the create box when the cut keyword equals a selected
								// name with '#' removed, so a topic made earlier as "#abc#"
								// matches keyword "abc".
								if (selectedItems.size() < 5) {
									for (int i = 0; i < selectedItems.size(); i++) {
										if (keyword.trim().substring(0, 20)
												.equals(selectedItems.get(i)
														.getName()
														.replace("#", ""))) {
											createTopicCheckBox
													.setChecked(true);
										}
									}
								}
							}
						}
						// Redraws the list whether the create row or the list ended up visible.
						adapter.notifyDataSetChanged();
					} else {
						searchInput.setText("");
					}
				}
				break;

			case 291:
				// Rebuilds every chip from the passed selection; an empty selection just clears
				// the chips and disables confirm.
				selectList = (ArrayList<TopicItem>) data
						.getSerializable("selectList");
				if (selectList.size() == 0) {
					confirmButton.setEnabled(false);
					selectedTopicsLayout.removeAllViews();
				} else {
					confirmButton.setEnabled(true);

					selectedTopicsLayout.removeAllViews();
					for (int i = 0; i < selectList.size(); i++) {
						final TextView textView = (TextView) LayoutInflater.from(
								mActivity).inflate(
								R.layout.topic_select_topic_item_layout, null);
						// Chip text is the trimmed name without line breaks; the delete path
						// compares this text with item names.
						textView.setText(selectList.get(i).getName().trim()
								.replaceAll("(\r\n|\r|\n|\n\r)", ""));
						FlowLayout$LayoutParams params = new FlowLayout$LayoutParams(
								FlowLayout.LayoutParams.WRAP_CONTENT,
								FlowLayout.LayoutParams.WRAP_CONTENT);
						// Chips get 10dp left margin and 5dp top and bottom margins, converted to
						// pixels.
						params.setMargins(
								SettingBindActivity.dip2px(mActivity, 10f),
								SettingBindActivity.dip2px(mActivity, 5f), 0,
								SettingBindActivity.dip2px(mActivity, 5f));
						textView.setLayoutParams(params);
						// The chip id is its index in the selection at build time.
						textView.setId(i);
						textView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Tapping a chip shows a delete popup just below it; tapping the
								// popup removes the matching item.
								final View popupView = LayoutInflater.from(
										getActivity()).inflate(
										R.layout.popwindow_delete, null);
								popupWindow = new PopupWindow(popupView,
										ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT, true);
								// A background drawable is set so that outside touches can dismiss
								// the popup.
								popupWindow.setBackgroundDrawable(new BitmapDrawable());
								popupWindow.setOutsideTouchable(true);
								popupWindow.setFocusable(true);
								popupWindow
										.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
								popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
								popupWindow.showAsDropDown(textView);
								popupView
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												popupWindow.dismiss();
												// Finds the selected item whose name equals the chip
												// text, removes both the chip and the item, and
												// clears its check mark.
												for (int i = 0; i < selectedItems
														.size(); i++) {
													TopicItem item = selectedItems
															.get(i);
													if (textView
															.getText()
															.toString()
															.equals(item
																	.getName())) {
														selectedTopicsLayout
																.removeView(textView);
														selectedItems
																.remove(item);
														// Id 3 marks items made through the create row,
														// which have no list row, so the create checkbox is
														// unchecked instead.
														if (item.getId() == 3) {
															createTopicCheckBox
																	.setChecked(false);
														} else {
															item.setChecked(false);
														}
														adapter.notifyDataSetChanged();
														topicList
																.requestLayout();
													}
												}
												// After a removal the create checkbox is re-checked
												// if a remaining item still matches the current
												// keyword without its '#' marks.
												if (selectedItems.size() < 5) {
													for (int j = 0; j < selectedItems
															.size(); j++) {
														if (currentKeyword != null
																&& currentKeyword
																.equals(selectedItems
																		.get(j)
																		.getName()
																		.replace(
																				"#",
																				""))) {
															createTopicCheckBox
																	.setChecked(true);
														}
													}
												}
												// Confirm stays enabled exactly while at least one
												// topic is selected.
												if (selectedItems.size() == 0) {
													confirmButton
															.setEnabled(false);
												} else {
													confirmButton
															.setEnabled(true);
												}
											}
										});

							}
						});
						selectedTopicsLayout.addView(textView);
					}
					topicList.requestLayout();
					adapter.notifyDataSetChanged();
				}
				break;

			case 4660:
				// Search results arrived; only the first group is inspected to decide between
				// showing results and offering a new topic.
				searchList = (ArrayList<Group>) data.getSerializable("search_list");
				keyword = data.getString("create");
				
				if (searchList.size() > 0) {
					if (searchList.get(0).getSize() > 0) {
						// mark search results that are already selected
						for (int i = 0; i < selectedItems.size(); i++) {
							for (int j = 0; j < searchList.get(0).getSize(); j++) {
								if (selectedItems.get(i).getName()
										.equals(searchList.get(0).getItem(j).getName())) {
									searchList.get(0).getItem(j).setChecked(true);
								}
							}
						}
						createTopicLayout.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.GONE);
						topicList.setVisibility(View.VISIBLE);
						listContainer.setVisibility(View.VISIBLE);
						resultContainer.setVisibility(View.VISIBLE);
						
						// The adapter switches to the search list and every group is expanded.
						adapter.setGroups(searchList);
						topicList.invalidate();
						adapter.notifyDataSetChanged();
						for (int i = 0; i < adapter.getGroupCount(); i++) {
							topicList.expandGroup(i);
						}
					} else {
						// The first group is empty: same create-topic handling as a failed search
						// for this keyword.
						searchResults.clear();
						if (!keyword.equals("#") && !keyword.equals("＃")) {
							if (keyword.trim().length() <= 20) {
								currentKeyword = keyword.trim();
								emptyLayout.setVisibility(View.GONE);
								topicList.setVisibility(View.GONE);
								listContainer.setVisibility(View.VISIBLE);
								resultContainer.setVisibility(View.VISIBLE);
								createTopicLayout.setVisibility(View.VISIBLE);
								if (keyword.indexOf("#") >= 0) {
									searchInput.setText(keyword.toString()
											.replaceAll("[#＃]", "").trim());
									searchInput.setSelection(searchInput
											.length());
								}
								
								if (searchInput.getText().toString().equals("")) {
									refreshList();
								} else {
									createTopicText.setText("新建话题#"
											+ searchInput.getText().toString() + "#");
								}
								
								
							} else {
								if (keyword.trim().length() > 20) {
									currentKeyword = keyword.trim().substring(
											0, 20);
									searchInput.setText(keyword.trim()
											.substring(0, 20));
									searchInput.setSelection(searchInput
											.length());
									
									emptyLayout.setVisibility(View.GONE);
									topicList.setVisibility(View.GONE);
									listContainer.setVisibility(View.VISIBLE);
									resultContainer.setVisibility(View.VISIBLE);
									createTopicLayout.setVisibility(View.VISIBLE);
									AppMethods.showToast("亲，话题最多只能输入20字哟~");
									if (selectedItems.size() < 5) {
										for (int i = 0; i < selectedItems
												.size(); i++) {
											if (keyword.trim().substring(0, 20)
													.equals(selectedItems
															.get(i)
															.getName()
															.replace("#", ""))) {
												createTopicCheckBox
														.setChecked(true);
											}
										}
									}
								}
							}
							adapter.notifyDataSetChanged();
						} else {
							searchInput.setText("");
						}
					}
				} else {
					// The response had no groups at all: same create-topic handling again.
					searchResults.clear();
					if (!keyword.equals("#") && !keyword.equals("＃")) {
						if (keyword.trim().length() <= 20) {
							currentKeyword = keyword.trim();
							emptyLayout.setVisibility(View.GONE);
							topicList.setVisibility(View.GONE);
							listContainer.setVisibility(View.VISIBLE);
							resultContainer.setVisibility(View.VISIBLE);
							createTopicLayout.setVisibility(View.VISIBLE);
							if (keyword.indexOf("#") >= 0) {
								searchInput.setText(keyword.toString()
										.replaceAll("[#＃]", "").trim());
								searchInput
										.setSelection(searchInput.length());
							}
							
							if (searchInput.getText().toString().equals("")) {
								refreshList();
							} else {
								createTopicText.setText("新建话题#"
										+ searchInput.getText().toString() + "#");
							}
							
							
						} else {
							if (keyword.trim().length() > 20) {
								currentKeyword = keyword.trim().substring(0, 20);
								searchInput.setText(keyword.trim().substring(0,
										20));
								searchInput.setSelection(searchInput.length());
								
								emptyLayout.setVisibility(View.GONE);
								topicList.setVisibility(View.GONE);
								listContainer.setVisibility(View.VISIBLE);
								resultContainer.setVisibility(View.VISIBLE);
								createTopicLayout.setVisibility(View.VISIBLE);
								AppMethods.showToast("亲，话题最多只能输入20字哟~");
								if (selectedItems.size() < 5) {
									for (int i = 0; i < selectedItems.size(); i++) {
										if (keyword.trim().substring(0, 20)
												.equals(selectedItems.get(i)
														.getName()
														.replace("#", ""))) {
											createTopicCheckBox
													.setChecked(true);
										}
									}
								}
							}
						}
						adapter.notifyDataSetChanged();
					} else {
						searchInput.setText("");
					}
				}

				break;
			}

		}
	};
	
	INetRequest searchRequest;
	String currentKeyword;

	/**
	 * Packs request code 64732 and the preselected names into the fragment arguments and starts
	 * TerminalActivity naming this class; the chosen names come back to the caller's
	 * onActivityResult under "topics".
	 */
	public static void start(Activity activity, Fragment fragment,
			int requestCode, String[] args) {

		Bundle arguments = new Bundle();
		arguments.putInt("code", 64732);
		arguments.putStringArray("topics", args);

		Intent intent = new Intent(activity, TerminalActivity.class);

		intent.putExtra("arg_fragment_class_name",
				TopicFragment.class.getName());
		intent.putExtra("arg_fragment_args", arguments);

		fragment.startActivityForResult(intent, 64732);
	}

	/**
	 * Returns to the full list view and syncs check flags in groups with selectedItems by name;
	 * when nothing is selected every flag is cleared. Needs adapter, so the topic list must have
	 * loaded first.
	 */
	final void refreshList() {
		if(selectedItems.size()==0){
			confirmButton.setEnabled(false);
		}else{
			confirmButton.setEnabled(true);
		}
		emptyLayout.setVisibility(View.GONE);
		topicList.setVisibility(View.VISIBLE);
		listContainer.setVisibility(View.VISIBLE);
		resultContainer.setVisibility(View.VISIBLE);
		createTopicLayout.setVisibility(View.GONE);
		if (selectedItems.size() > 0) {
			for (int i = 0; i < selectedItems.size(); i++) {
				for (int j = 0; j < groups.size(); j++) {
					for (int k = 0; k < groups.get(j).getSize(); k++) {
						if (selectedItems
								.get(i)
								.getName()
								.equals(groups.get(j).getItem(k).getName())) {
							groups.get(j).getItem(k).setChecked(true);
						}
					}
				}
			}
		} else {
			for (int j = 0; j < groups.size(); j++) {
				for (int k = 0; k < groups.get(j).getSize(); k++) {
					groups.get(j).getItem(k).setChecked(false);
				}
			}
		}

		adapter.setGroups(groups);
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			topicList.expandGroup(i);
		}
	}

	/**
	 * showing action bar
	 */
	private void setupActionBar() {
		setHasOptionsMenu(true);
		mActionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		if (mActionBar != null) {
			mActionBar.setIcon(R.drawable.publish_photo_back_icon);
			mActionBar.setDisplayUseLogoEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setTitle("话题搜索");

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(mView);
		setEmptyText("加载失败");
		b(false, true);
		
		topicList = (ExpandableListView) mView
				.findViewById(R.id.topic_select_expandlist_view);
		browseLayout = (RelativeLayout) mView
				.findViewById(R.id.topic_select_topic_pick_layout);
		emptyLayout = (RelativeLayout) mView.findViewById(R.id.topic_no_result);
		selectedTopicsLayout = (FlowLayout) mView
				.findViewById(R.id.topic_selected_topic_flow_layout);
		listContainer = (LinearLayout) mView.findViewById(R.id.list_container);
		clearButton = (Button) mView.findViewById(R.id.topic_select_clear_btn);
		confirmButton = (Button) mView
				.findViewById(R.id.topic_select_confirm_btn);
		// Confirm starts disabled until something is selected.
		confirmButton.setEnabled(false);

		topicList.setGroupIndicator(null);

		createTopicLayout = (RelativeLayout) mView
				.findViewById(R.id.select_topic_create_new);
		createTopicText = (TextView) mView.findViewById(R.id.create_topic_text);
		createTopicCheckBox = (CheckBox) mView
				.findViewById(R.id.create_topic_checkbox);

		searchHintLayout = (RelativeLayout) mView
				.findViewById(R.id.topic_select_search_layout);
		searchInputLayout = (LinearLayout) mView
				.findViewById(R.id.topic_select_input_layout);
		resultContainer = (RelativeLayout) mView
				.findViewById(R.id.result_container);
		searchInput = (EditText) mView.findViewById(R.id.topic_select_edit_text);
		cancelButton = (TextView) mView
				.findViewById(R.id.topic_select_cancel_btn);

		// Unchecks every topic and the create box, empties the selection and chips, then finishes
		// with RESULT_OK and a "topics" array.
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (createTopicCheckBox.isChecked()) {
					createTopicCheckBox.toggle();
				}
				for (int i = 0; i < groups.size(); i++) {
					for (int j = 0; j < groups.get(i).getSize(); j++) {
						groups.get(i).getItem(j).setChecked(false);
					}
				}
				confirmButton.setEnabled(false);
				selectedItems.clear();
				selectedTopicsLayout.removeAllViews();
				adapter.notifyDataSetChanged();
				// selectedItems was emptied just above, so this array has length zero.
				String[] topicList = new String[selectedItems.size()];
				for (int i = 0; i < selectedItems.size(); i++) {
					topicList[i] = selectedItems.get(i).getName();
				}
				Intent intent = new Intent();
				intent.putExtra("topics", topicList);
				mActivity.setResult(Activity.RESULT_OK, intent);
				mActivity.finish();
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Without network only a toast is shown; with an empty selection nothing happens.
				if (!AppMethods.isNetworkAvailable()) {
					AppMethods.showToastRes(R.string.common_no_net_word);
				} else {
					if (selectedItems.size() != 0) {
						String[] topicList = new String[selectedItems.size()];
						for (int i = 0; i < selectedItems.size(); i++) {
							topicList[i] = selectedItems.get(i).getName();
						}
						Intent intent = new Intent();
						intent.putExtra("topics", topicList);
						mActivity.setResult(Activity.RESULT_OK, intent);
						mActivity.finish();
					}
				}
			}
		});
		
		createTopicLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Five selected topics is the limit; the toggle is skipped so the box keeps its
				// state.
				if(selectedItems.size() == 5){
					AppMethods.showToast("亲，话题最多只能选择5个话题哟~");
					return;
				}else{
				createTopicCheckBox.toggle();
				if (createTopicCheckBox.isChecked()) {
					// the text reads "新建话题#...#", the new topic starts after the prefix
					TopicItem item = new TopicItem(3, null, null, createTopicText
							.getText().toString().substring(4));
					// An existing item with the same name is removed first, so checking the box
					// twice does not duplicate the topic.
					for(int i=0;i<selectedItems.size();i++){
						if(selectedItems.get(i).getName().equals(createTopicText.getText().toString().substring(4))){
							selectedItems.remove(selectedItems.get(i));
						}
					}
					selectedItems.add(item);
				} else {
					// Unchecking removes the created topic from the selection by the same name.
					for (int i = 0; i < selectedItems.size(); i++) {
						if (selectedItems.get(i).getName()
								.equals(createTopicText.getText().toString().substring(4))) {
							selectedItems.remove(selectedItems.get(i));
						}
					}
				}

				// Rebuilds the confirm state and the chips in the same way as message 291, reading
				// selectedItems directly.
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (selectedItems.size() == 0) {
							confirmButton.setEnabled(false);
						} else {
							confirmButton.setEnabled(true);
						}
	
						ArrayList<TopicItem> selectList = selectedItems;
						selectedTopicsLayout.removeAllViews();

						for (int i = 0; i < selectList.size(); i++) {
							final TextView textView = (TextView) LayoutInflater
									.from(mActivity).inflate(
											R.layout.topic_select_topic_item_layout,
											null);
							textView.setText(selectList.get(i).getName().trim()
									.replaceAll("(\r\n|\r|\n|\n\r)", ""));
							FlowLayout$LayoutParams params = new FlowLayout$LayoutParams(
									FlowLayout.LayoutParams.WRAP_CONTENT,
									FlowLayout.LayoutParams.WRAP_CONTENT);
							params.setMargins(
									SettingBindActivity.dip2px(mActivity, 10f),
									SettingBindActivity.dip2px(mActivity, 5f), 0,
									SettingBindActivity.dip2px(mActivity, 5f));
							textView.setLayoutParams(params);
							textView.setId(i);
							textView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									final View popupView = LayoutInflater.from(
											getActivity()).inflate(
													R.layout.popwindow_delete, null);
									popupWindow = new PopupWindow(popupView,
											ViewGroup.LayoutParams.WRAP_CONTENT,
											ViewGroup.LayoutParams.WRAP_CONTENT, true);
									popupWindow.setBackgroundDrawable(new BitmapDrawable());
									popupWindow.setOutsideTouchable(true);
									popupWindow.setFocusable(true);
									popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
									popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
									popupWindow.showAsDropDown(textView);
									popupView
									.setOnClickListener(new View.OnClickListener() {
							
										@Override
										public void onClick(View v) {
											popupWindow.dismiss();
											for (int i = 0; i < selectedItems.size(); i++) {
												TopicItem item = selectedItems.get(i);
												if (textView
														.getText()
														.toString()
														.equals(item
																.getName())) {
													selectedTopicsLayout
															.removeView(textView);
													selectedItems
															.remove(item);
													if (item.getId() == 3) {
														createTopicCheckBox
																.setChecked(false);
													} else {
														item.setChecked(false);
													}
													adapter.notifyDataSetChanged();
													topicList
															.requestLayout();
												}
											}
											if (selectedItems.size() < 5) {
												for (int j = 0; j < selectedItems
														.size(); j++) {
													if (currentKeyword != null
															&& currentKeyword
															.equals(selectedItems
																	.get(j)
																	.getName()
																	.replace(
																			"#",
																			""))) {
														createTopicCheckBox
																.setChecked(true);
													}
												}
											}
											if (selectedItems.size() == 0) {
												confirmButton
														.setEnabled(false);
											} else {
												confirmButton
														.setEnabled(true);
											}
										}
									});
								}
							});
							selectedTopicsLayout.addView(textView);
						}
						topicList.requestLayout();
						adapter.notifyDataSetChanged();
					}
				});
			}
		}});

		// Tapping the search hint swaps it for the input field, focuses it and opens the soft
		// keyboard.
		searchHintLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchHintLayout.setVisibility(View.GONE);
				searchInputLayout.setVisibility(View.VISIBLE);
				searchInput.setFocusable(true);
				searchInput.setFocusableInTouchMode(true);
				searchInput.requestFocus();
				searchInput.requestFocusFromTouch();
				AppMethods.showSoftInput(searchInput);
			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Without network the edit starts no search and the view is left as it was.
				if (!AppMethods.isNetworkAvailable()) {
					AppMethods.showToastRes(R.string.common_no_net_word);
				} else {
					// Any edit unchecks the create box; it is re-checked only when a later keyword
					// matches a selected item.
					createTopicCheckBox.setChecked(false);
					String keyword = s.toString().trim();
					searchResults.clear();
					// An empty keyword with no request in flight restores the full list without a
					// network call; while a request is pending, even an empty keyword is searched.
					if (TextUtils.isEmpty(keyword) && searchRequest == null) {
						if(selectedItems.size()==0){
							confirmButton.setEnabled(false);
						}else{
							confirmButton.setEnabled(true);
						}
						createTopicLayout.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.GONE);
						topicList.setVisibility(View.VISIBLE);
						listContainer.setVisibility(View.VISIBLE);
						resultContainer.setVisibility(View.VISIBLE);

						adapter.setGroups(groups);
						for (int i = 0; i < adapter.getGroupCount(); i++) {
							topicList.expandGroup(i);
						}
					} else {
						// The response keeps the keyword it was made for, so handler can fill the
						// create row.
						INetResponse response = new TopicSearchResponse(keyword);

						// cancel the search still running before starting a new one
						if (searchRequest != null) {
							// The earlier request is marked cancelled before the new one is
							// stored, so the next edit can cancel this one.
							searchRequest.setCancel(true);
							searchRequest = null;
						}
						searchRequest = ServiceProvider.searchTopics(response, keyword, 0,
								20);
					}
				}
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the input fires afterTextChanged, which may search or restore the list
				// by itself.
				searchInput.setText("");
				searchInputLayout.setVisibility(View.GONE);
				searchHintLayout.setVisibility(View.VISIBLE);
				AppMethods.hideSoftInput(searchInput);

				// Only once topics have loaded: hide the create row, show the browse layout, and
				// post 74565 so refreshList redraws.
				if (groups.size() > 0) {
					searchResults.clear();
					createTopicLayout.setVisibility(View.GONE);
					browseLayout.setVisibility(View.VISIBLE);
					if(selectedItems.size()==0){
						selectedTopicsLayout.removeAllViews();
					}
					Message message = new Message();
					message.what = 74565;
					handler.sendMessage(message);
				}
			}
		});

		ServiceProvider.getTopics(new INetResponse() {

			@Override
			public final void onResponse(INetRequest request, JsonValue response) {
				// Parsing and view updates run on the UI thread; if the fragment has left its
				// activity the response is dropped.
				if (ServiceError.isSuccess((JsonObject) response)) {
					final JsonObject jsonObject = (JsonObject) response;
					// View work is posted with runOnUiThread, and is skipped once the fragment
					// has left its activity.
					Activity activity = getActivity();
					if (activity == null) {
						return;
					}
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								JsonArray jsonArray = jsonObject
										.getJsonArray("topics");
								for (int i = 0; i < jsonArray.size(); i++) {
									JsonObject object = (JsonObject) jsonArray
											.get(i);
									// Each "topics" entry becomes a Group typed by "type", and
									// each "list" entry a TopicItem with id 1 built from
									// "tiny_url", "content" and "topic".
									Group group = new Group((int) object.getNum("type"));
									JsonArray array = object
											.getJsonArray("list");
									for (int j = 0; j < array.size(); j++) {
										JsonObject jsonObject = (JsonObject) array
												.get(j);
										TopicItem item = new TopicItem(1,
												jsonObject
														.getString("tiny_url"),
												jsonObject
														.getString("content"),
												jsonObject
														.getString("topic"));
										group.addItem(item);
									}
									groups.add(group);
								}

								// The adapter is created here, so handler paths and listeners that
								// use it depend on this response having run.
								adapter = new TopicAdapter(groups, mActivity);
								topicList.setAdapter(adapter);

								if (initialTopics != null
										&& initialTopics.length > 0) {
									selectedItems.clear();
									// At most the first five names are used; each one that equals
									// a list item after trimming and removing line breaks checks
									// that item and adds it.
									if (initialTopics.length > 5) {
										for (int i = 0; i < 5; i++) {
											for (int j = 0; j < groups.size(); j++) {
												for (int k = 0; k < groups
														.get(j).getSize(); k++) {
													if (initialTopics[i]
															.trim()
															.replaceAll(
																	"(\r\n|\r|\n|\n\r)",
																	"")
															.equals(groups
																	.get(j)
																	.getItem(k)
																	.getName())) {
														groups.get(j).getItem(k)
																.setChecked(true);
														selectedItems
																.add(groups
																		.get(j)
																		.getItem(k));
													}
												}
											}
										}
									} else {
										for (int i = 0; i < initialTopics.length; i++) {
											for (int j = 0; j < groups.size(); j++) {
												for (int k = 0; k < groups
														.get(j).getSize(); k++) {
													if (initialTopics[i].trim()
															.replaceAll(
																	"(\r\n|\r|\n|\n\r)",
																	"")
															.equals(groups
																	.get(j)
																	.getItem(k)
																	.getName())) {
														groups.get(j).getItem(k)
																.setChecked(true);
														selectedItems
																.add(groups
																		.get(j)
																		.getItem(k));
													}
												}
											}
										}
									}

									// A plain id 2 item with no image is added for each of those
									// names too, whether or not it was found in the list.
									if (initialTopics.length > 5) {
										for (int i = 0; i < 5; i++) {
											TopicItem item = new TopicItem(2, null,
													null, initialTopics[i].trim()
															.replaceAll(
																	"(\r\n|\r|\n|\n\r)",
																	""));
											selectedItems.add(item);
										}
									} else {
										for (int i = 0; i < initialTopics.length; i++) {
											TopicItem item = new TopicItem(2, null,
													null, initialTopics[i].trim()
															.replaceAll(
																	"(\r\n|\r|\n|\n\r)",
																	""));
											selectedItems.add(item);
										}
									}

									// drop plain entries that duplicate a topic taken from the list
									for (int i = 0; i < selectedItems.size() - 1; i++) {
										for (int j = selectedItems.size() - 1; j > i; j--) {
											if (selectedItems.get(j).getName()
													.equals(selectedItems.get(i).getName())
													&& selectedItems
															.get(j)
															.getImageUrl() == null) {
												selectedItems.remove(selectedItems.get(j));
											}
										}
									}

									// Posts 291 so handler draws chips for the preselection.
									Message message = new Message();
									message.what = 291;
									Bundle bundle = new Bundle();
									bundle.putSerializable("selectList",
											selectedItems);
									message.setData(bundle);
									handler.sendMessage(message);
								}

								// With topics the list is shown; with none the chips and browse
								// layout hide and the empty layout appears.
								if (groups.size() > 0) {
									b(true, true);
									resultContainer.setVisibility(View.VISIBLE);
									listContainer.setVisibility(View.VISIBLE);
								} else {
									b(true, true);
									selectedTopicsLayout.setVisibility(View.GONE);
									browseLayout.setVisibility(View.GONE);
									emptyLayout.setVisibility(View.VISIBLE);
								}

								for (int i = 0; i < adapter.getGroupCount(); i++) {
									topicList.expandGroup(i);
								}

							} catch (Exception e) {
								e.toString();
							}
						}
					});

				} else {
					// On failure the same empty layout is shown on the UI thread.
					Activity activity = getActivity();
					if (activity == null) {
						return;
					}
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							e(true);
							selectedTopicsLayout.setVisibility(View.GONE);
							browseLayout.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
						}
					});
				}

			}
		}, 100);
		
		topicList
		.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				TopicItem item;
				// While search results are shown, positions refer to searchResults rather than
				// groups.
				if (searchResults.size() > 0) {
					item = searchResults.get(groupPosition).getItem(
							childPosition);
				} else {
					item = groups.get(groupPosition).getItem(childPosition);
				}
				// A checked item is unchecked and removed from the selection by name; an unchecked
				// one is added unless five are already selected.
				if (item.isChecked()) {
					item.setChecked(false);
					for (int i = 0; i < selectedItems.size(); i++) {
						if (item.getName().equals(selectedItems.get(i).getName())) {
							selectedItems.remove(i);
						}
					}
				} else {
					if (selectedItems.size() == 5) {
						AppMethods.showToast("亲，话题最多只能选择5个话题哟~");
						// Returning true consumes the click, so the item stays unchecked.
						return true;
					} else {
						item.setChecked(true);
						selectedItems.add(item);
					}
				}

				adapter.notifyDataSetChanged();
				// Posts 291 so the chips match the new selection.
				Message message = new Message();
				message.what = 291;
				Bundle bundle = new Bundle();
				bundle.putSerializable("selectList", selectedItems);
				message.setData(bundle);
				handler.sendMessage(message);

				return true;
			}
		});
		
		topicList
		.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(final ExpandableListView parent,
					final View view, int groupPosition, long id) {
				// Returning true consumes the group click, so groups stay expanded as set when the
				// adapter was filled.
				view.setClickable(true);
				return true;
			}
		});
	}
	
	/**
	 * Response handler for one search, tagged with the keyword it was sent for; results and
	 * failures both go through handler messages.
	 */
	final class TopicSearchResponse implements INetResponse {

		final String keyword;

		public TopicSearchResponse(String keyword) {

			this.keyword = keyword;
		}

		@Override
		public final void onResponse(INetRequest request, JsonValue response) {
			if (ServiceError.checkSuccess((JsonObject) response, false)) {
				JsonObject obj = (JsonObject) response;
				final JsonObject jsonObject = obj;

				// Results are parsed on the UI thread, and the response is dropped if the fragment
				// has left its activity.
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							JsonArray jsonArray = jsonObject
									.getJsonArray("topics");
							for (int i = 0; i < jsonArray.size(); i++) {
								JsonObject object = (JsonObject) jsonArray
										.get(i);
								Group group = new Group((int) object.getNum("type"));
								JsonArray array = object
										.getJsonArray("list");
								for (int j = 0; j < array.size(); j++) {
									JsonObject jsonObject = (JsonObject) array
											.get(j);
									TopicItem item = new TopicItem(1,
											jsonObject
													.getString("tiny_url"),
											jsonObject
													.getString("content"),
											jsonObject
													.getString("topic"));
									group.addItem(item);
								}
								// searchResults is cleared for every group, so only the last group
								// in the response remains; two groups leave just the second.
								searchResults.clear();
								searchResults.add(group);
							}
							Bundle bundle = new Bundle();
							Message message = new Message();
							// Posts 4660 with the results and the keyword under "create".
							bundle.putSerializable("search_list", searchResults);
							bundle.putString("create", keyword);
							message.what = 4660;
							message.setData(bundle);
							handler.sendMessage(message);
						} catch (Exception e) {
							e.toString();
						}
					}
				});
			} else {
				// A failure for an empty keyword shows the full list; otherwise 1193046 offers to
				// create the keyword as a topic.
				if (TextUtils.isEmpty(keyword)) {
					searchResults.clear();
					Message message = new Message();
					message.what = 74565;
					handler.sendMessage(message);

				} else {
					Message message = new Message();
					message.what = 1193046;
					Bundle bundle = new Bundle();
					bundle.putString("create", keyword);
					message.setData(bundle);
					handler.sendMessage(message);
				}
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setupActionBar();
		// Inflates the layout that onActivityCreated later installs; the view returned here comes
		// from ProgressFragment.
		mView = (RelativeLayout) inflater.inflate(R.layout.topic_select_fragment, null);
		mActivity = getActivity();
		D = true;

		setupActionBar();
		if (getArguments() != null) {

			arguments = getArguments();

			arguments.getInt("code");
			// Preselected names are kept until the topic list arrives.
			initialTopics = arguments.getStringArray("topics");
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared lists when the fragment is destroyed.
		groups.clear();
		selectedItems.clear();
		searchResults.clear();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home finishes the activity without setting a result.
		case android.R.id.home:
			mActivity.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
