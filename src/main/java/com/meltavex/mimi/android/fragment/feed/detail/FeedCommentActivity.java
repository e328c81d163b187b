/*
 * Shows one feed item with its comments and a two-page input bar, where page 0 writes a comment
 * and page 1 a whisper. onCreate reads the feed from intent extras, or builds a stub from a bare
 * feedId, wires the list, fake header, pager and overlays, then calls reloadFeed. Results come
 * back through onResult: type 103 carries the feed detail, and 104 or 105 the comment list.
 * loadFlagOne and loadFlagTwo record which of those has arrived, and once loading counts as done
 * the input is enabled, the list scrolled and the keyboard optionally raised. Sends go through
 * FeedCommentSender, whose callbacks update the adapter on the UI thread, while onKeyboardShown
 * and onKeyboardHidden keep keyboardShown current.
 */
package com.meltavex.mimi.android.fragment.feed.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.HomeActivity;
import com.meltavex.mimi.android.activity.base.BaseActivity;
import com.meltavex.mimi.android.fragment.feed.CommentReplyer;
import com.meltavex.mimi.android.fragment.feed.FeedCommentAdapter;
import com.meltavex.mimi.android.fragment.feed.FeedCommentConverter;
import com.meltavex.mimi.android.fragment.feed.FeedCommentEmptyLayout;
import com.meltavex.mimi.android.fragment.feed.FeedCommentFromType;
import com.meltavex.mimi.android.fragment.feed.FeedCommentSender;
import com.meltavex.mimi.android.fragment.feed.FeedCommentSender$OnSendCallbackListener;
import com.meltavex.mimi.android.fragment.feed.FeedAdapter.FeedItemHolder;
import com.meltavex.mimi.android.fragment.feed.FeedRequestBusiness;
import com.meltavex.mimi.android.fragment.feed.FeedResHandler;
import com.meltavex.mimi.android.fragment.feed.KBSpcetorRelativeLayout;
import com.meltavex.mimi.android.fragment.feed.KBSpcetorRelativeLayout$OnSizeChangedCallback;
import com.meltavex.mimi.android.fragment.feed.data.FeedCommentItem;
import com.meltavex.mimi.android.fragment.feed.data.FeedDataManager;
import com.meltavex.mimi.android.fragment.feed.data.FeedDataParser;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.fragment.feed.whisper.CommentEditAdapter;
import com.meltavex.mimi.android.fragment.feed.whisper.CommentEditPager;
import com.meltavex.mimi.android.fragment.news.NewsDataManager;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mimi.android.utils.SettingManager;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.audio.base.SoundPlayer;
import com.meltavex.mobile.android.utils.ActivityStack;
import com.meltavex.mobile.android.utils.AppInfo;
import com.meltavex.mobile.android.utils.AppMethods;

import java.util.ArrayList;

/**
 * Acts as its own text watcher, click listener, reply target, send callback, result handler and
 * size-change callback, so most event paths end up in methods of this one class.
 */
public class FeedCommentActivity extends BaseActivity implements
		TextWatcher, OnClickListener, CommentReplyer, FeedCommentFromType,
		FeedCommentSender$OnSendCallbackListener, FeedResHandler, KBSpcetorRelativeLayout$OnSizeChangedCallback {
	/**
	 * Closes this screen when a delete broadcast names the feed being shown. A missing feedId
	 * extra defaults to -1 and is ignored. Registered near the end of onCreate and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver feedDeleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long feedId = intent.getLongExtra("feedId", -1);
			// Requires a positive id and a loaded feedItem so that a stray broadcast cannot match
			// a stub whose id is 0.
			if (feedId > 0 && FeedCommentActivity.this.feedItem != null
					&& feedId == FeedCommentActivity.this.feedItem.feedId)
				finish();
		}
	};

	/**
	 * Sends typed text; its success and failure callbacks come back to onSendSuccess and
	 * onSendFailed on this activity.
	 */
	private FeedCommentSender commentSender;
	FeedCommentConverter commentConverter;
	private ImageView arrowImage;
	FeedItem feedItem;

	FeedItemHolder itemHolder;
	private TextView menuText;
	private View overlayBottomView;
	private View overlayTopView;
	FeedCommentAdapter commentAdapter;
	ListView commentListView;
	private LinearLayout replyPanel;
	private LinearLayout bottomPanel;
	private TextView bottomButton;
	private RelativeLayout overlayLayout;
	private FeedCommentEmptyLayout emptyLayout;
	/**
	 * Header drawn above the list; its drag offset follows half the list's scroll, and it hosts
	 * the progress spinner and the back and reload buttons.
	 */
	CommentFakeHeader fakeHeader;
	/**
	 * Becomes 1 once any comment-list response (104 or 105) is handled, whether it succeeded or
	 * failed.
	 */
	int loadFlagOne = 0;
	/**
	 * Starts at 1 and becomes 16 once the detail response (103) is handled. Completion for most
	 * sources needs loadFlagOne | loadFlagTwo == 17: before the detail arrives the OR is at most
	 * 1, and before the comments arrive it is at most 16, so 17 is reached only when both have
	 * arrived.
	 */
	int loadFlagTwo = 1;
	/**
	 * True until the first time both loads have completed; after that, later responses only hide
	 * the progress spinner.
	 */
	boolean isLoading = true;
	EditText commentEditText;
	private TextView commentHintText;
	private ImageView commentClearImage;
	EditText whisperEditText;

	private TextView whisperHintText;
	private ImageView whisperClearImage;
	private CommentEditPager editPager;
	private CommentEditAdapter editAdapter;
	TextView disabledHintText;
	Button sendButton;
	/**
	 * Header row inside the list. setupHeaderView replaces it with the view returned by
	 * initHolderViews.
	 */
	View headerView;
	/**
	 * Set only by the keyboard callbacks. hideKeyboard, the list touch filter and the comment
	 * buttons all consult it before acting.
	 */
	boolean keyboardShown = false;
	/**
	 * Set after a successful detail reload; onDestroy writes the feed back only when it is true.
	 */
	boolean feedChanged = false;
	/**
	 * Set by showReplyOverlay and cleared only by toggleBottomPanel(false); while true,
	 * setOverlayVisible does nothing.
	 */
	boolean replyOverlayShown = false;
	/**
	 * While true, the list's touch listener swallows every touch.
	 */
	boolean sendingComment = false;
	private FeedRequestBusiness requestBusiness;
	private KBSpcetorRelativeLayout rootLayout;
	/**
	 * List position to scroll to when the keyboard opens. It counts the header views, and 0 means
	 * no scroll.
	 */
	private int replyPosition = 0;
	/**
	 * Id the next comment replies to. 0 falls back to the feed id when sending, and
	 * resetReplyTarget sets it to the feed id directly.
	 */
	private long replyToId = 0;
	boolean showKeyboardOnOpen = false;
	/**
	 * Comment to scroll to after loading; -1 (the default) means none.
	 */
	long targetCommentId = -1;
	boolean isRefreshing = false;
	/**
	 * 是否跳转至主页面，默认为false
	 */
	private boolean backToMain = false;

	/**
	 * The two input pages in pager order: the comment layout first, then the whisper layout. Page
	 * index 0 or 1 is used everywhere to pick the matching EditText.
	 */
	private ArrayList pageViews = new ArrayList(2);
	/**
	 * Used by getScrollY as the height of the list header, so the header is assumed to be as tall
	 * as the screen is wide.
	 */
	private int screenWidth;
	/**
	 * The "from" extra. Values 1, 3 and 4 change how loading completes, how the list scrolls and
	 * whether inboxId and groupId survive a reload.
	 */
	int sourceType;

	public static void start(Context context, FeedItem feedItem, int type) {
		Intent intent = new Intent(context, FeedCommentActivity.class);
		intent.putExtra("from", type);
		intent.putExtra("feedItem", feedItem);
		context.startActivity(intent);
	}

	/**
	 * Source type 3 with a commentId makes checkLoadFinished scroll to that comment instead of to
	 * the end.
	 */
	public static void startAtComment(Context context, FeedItem feedItem,
			long commentId) {
		Intent intent = new Intent(context, FeedCommentActivity.class);
		intent.putExtra("from", 3);
		intent.putExtra("feedItem", feedItem);
		intent.putExtra("commentId", commentId);
		context.startActivity(intent);
	}

	/**
	 * Opens with source type 1, the same as start(context, feedItem, 1).
	 */
	public static void startDefault(Context context, FeedItem feedItem,
			boolean initFocus) {
		start(context, feedItem, 1);
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Uses the same key as the intent extra that onCreate reads.
		bundle.putBoolean("arg_bool_backtomain", backToMain);
	}

	/**
	 * The image's drawable must be an AnimationDrawable or null, otherwise the cast throws.
	 * Showing the pair also restarts the animation.
	 */
	private static void showIconAndHint(ImageView imageView,
			TextView textview) {
		imageView.setVisibility(View.VISIBLE);
		textview.setVisibility(View.VISIBLE);
		AnimationDrawable ad = (AnimationDrawable) imageView.getDrawable();
		if (ad != null) {
			ad.start();
		}
	}

	private static void hideIconAndHint(ImageView imageView,
			TextView textview) {
		imageView.setVisibility(View.GONE);
		textview.setVisibility(View.GONE);
		AnimationDrawable ad = (AnimationDrawable) imageView.getDrawable();
		if (ad != null) {
			ad.stop();
		}
	}

	/**
	 * Acts only when keyboardShown is true and some view holds focus, because the window token
	 * comes from the focused view.
	 */
	final void hideKeyboard() {
		if (keyboardShown) {
			View focus = getCurrentFocus();
			if (focus != null) {
				InputMethodManager inputManager = (InputMethodManager) this
						.getSystemService(INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(focus.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Sends the detail request and a state update for the current feed id and turns the spinner
	 * on. The replies arrive later in onResult, which turns the spinner off again.
	 */
	final void reloadFeed() {
		requestBusiness.loadFeedDetail(feedItem.feedId);
		requestBusiness.updateFeedState(feedItem.feedId, 0, true);
		fakeHeader.setShowProgress(true);
	}

	/**
	 * Feed type 2 shows text and type 1 shows a voice clip in the fake header; any other type
	 * leaves the header untouched.
	 */
	final void bindHeader() {
		int type = feedItem.feedType;
		if (type == 2) {
			String content = feedItem.getContent(0);
			fakeHeader.showTextContent(content, feedItem.backImgUser, feedItem.backImgSystem);
		} else if (type == 1) {
			fakeHeader.showVoiceContent(feedItem.voiceLength, feedItem.backImgUser,
					feedItem.backImgSystem);
		}
	}

	/**
	 * Runs in onCreate and again after every successful detail load, so the like, comment and
	 * header click listeners are rebuilt against the current feedItem each time. The holder is
	 * created once and reused.
	 */
	final void setupHeaderView() {
		if (feedItem != null) {
			if (itemHolder == null) {
				itemHolder = new FeedItemHolder();
			}
			int type = feedItem.feedType;
			// initHolderViews may return a different view, so headerView is reassigned from its
			// result.
			headerView = FeedCommentConverter.initHolderViews(headerView, itemHolder);
			if (type == 1) {
				if (itemHolder.voiceView != null) {
					// Links the list header's voice view to the fake header's voice view for voice
					// feeds.
					itemHolder.voiceView.syncWith(fakeHeader.getVoiceView());
				}
			}

			commentConverter.setLikeClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (UserInfo.getInstance().needLogin()) {
						UserInfo.getInstance().showLogin(
								FeedCommentActivity.this);
						return;
					}

					// The like state is flipped locally before the request is made, so
					// feedItem.liked already holds the requested state when likeFeed is called.
					FeedCommentActivity.this.commentConverter
							.toggleLike(feedItem, itemHolder);

					ServiceProvider.likeFeed(feedItem.liked, feedItem.feedId,
							new INetResponse() {

								@Override
								public final void onResponse(
										INetRequest request,
										JsonValue jsonValue) {
									final JsonObject object = (JsonObject) jsonValue;
									AppInfo.getUiHandler().post(
											new Runnable() {
												public void run() {
													if (ServiceError
															.hasError(object)) {
														// toggleLike flipped the state and count before the
														// request; an error flips them back. The change is applied
														// on the UI thread before the header is rebound.
														boolean isLiked = feedItem.liked;
														// Example: a feed with 10 likes and liked false
														// becomes liked with 11 after the toggle. On error,
														// isLiked is true, so 11 + (-1) gives 10 and liked
														// goes back to false.
														int count = isLiked ? -1 : 1;
														feedItem.likeCount = feedItem.likeCount
																+ count;
														feedItem.liked = !isLiked;
														FeedCommentActivity.this.commentConverter
																.bindView(feedItem,
																		headerView);
													}
												}
											});
								}
							});
				}
			});

			commentConverter.setCommentClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (UserInfo.getInstance().needLogin()) {
						UserInfo.getInstance().showLogin(
								FeedCommentActivity.this);
						return;
					}
					// Starts a new comment on the feed itself: clears any earlier reply target,
					// restores the default hint and opens the keyboard only if it is not already
					// shown.
					if (feedItem != null && feedItem.canComment) {
						resetReplyTarget();
						commentEditText
								.setHint(R.string.common_stream_make_comment_text);
						if (!keyboardShown) {
							toggleKeyboard();
						}
					}
				}
			});

			commentConverter.bindView(feedItem, headerView);

			commentConverter.setHeaderClickListener(itemHolder, new OnClickListener() {
				public void onClick(View view) {
					// More than 5 px of scroll means the user is down the list, so a tap scrolls
					// back to the top; near the top, the same tap closes the screen.
					if (getScrollY() > 5) {
						commentListView.smoothScrollToPosition(0);
						commentListView.requestLayout();
					} else {
						finish();
					}
				}
			});
		}
	}

	/**
	 * Runs from onKeyboardHidden when the current page is blank. It drops any reply target, clears
	 * both pages and re-enables paging, so a whisper-only reply no longer locks the pager on page
	 * 1.
	 */
	private void resetInputs() {
		resetReplyTarget();
		commentEditText.setText("");
		commentEditText.setHint(R.string.common_stream_make_comment_text);
		whisperEditText.setText("");
		whisperEditText.setHint(R.string.common_stream_make_whisper_text);
		showIconAndHint(commentClearImage, commentHintText);
		showIconAndHint(whisperClearImage, whisperHintText);
		editPager.setPagingEnabled(true);
		editPager.setCurrentItem(0, false);
	}

	// 重置回复状态
	final void resetReplyTarget() {
		// A reply to the feed itself is stored as replyToId equal to feedId with replyPosition 0,
		// and onKeyboardShown reads 0 as no scroll.
		replyToId = feedItem.feedId;
		replyPosition = 0;
	}

	/**
	 * Toggles rather than shows, so a call while the keyboard is up hides it; callers check
	 * keyboardShown first.
	 */
	final void toggleKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		inputManager.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	final void updateEmptyState() {
		// The empty layout is a list header rather than the list's empty view, so it is hidden and
		// its extra height dropped instead of being removed. Either way requestLayout reflows the
		// list.
		if (commentAdapter != null && emptyLayout != null) {
			if (commentAdapter.getCount() > 0) {
				emptyLayout.hideExtraHeight();
				emptyLayout.setVisibility(View.GONE);
				emptyLayout.requestLayout();
			} else {
				emptyLayout.setVisibility(View.VISIBLE);
				emptyLayout.showExtraHeight();
				emptyLayout.setIcon(R.drawable.icon_nocomment);
				emptyLayout.setText("暂时没有评论,快来抢沙发吧!");
				emptyLayout.requestLayout();
			}
		}
	}

	public static void startWithFeedId(Context context, long feedID) {
		Intent intent = new Intent(context, FeedCommentActivity.class);
		intent.putExtra("from", 3);
		intent.putExtra("feedId", feedID);
		intent.putExtra("arg_bool_backtomain", true);
		context.startActivity(intent);
	}

	/**
	 * Estimates how far the list has scrolled, in pixels. The header is taken as screenWidth tall
	 * and every row as tall as the first visible child. Example: first visible position 3, child
	 * top -20, child height 200, screenWidth 1080 gives 20 + 1080 + 600 = 1700. With position 0
	 * and top -120 it gives 120.
	 */
	final int getScrollY() {
		View c = commentListView.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = commentListView
				.getFirstVisiblePosition();
		int top = c.getTop();
		int headHeight = (firstVisiblePosition > 0) ? screenWidth : 0;
		return -top + headHeight + c.getHeight() * firstVisiblePosition;
	}

	/**
	 * 根据状态禁用输入框
	 * 
	 * @param forceDisable
	 */
	final void updateInputState(boolean forceDisable) {
		// forceDisable is passed as true in onCreate, before any data arrives, so input stays off
		// until loading completes.
		boolean canComment = feedItem.canComment;
		boolean canSendComment = (forceDisable) ? false : canComment;
		editPager.setPagingEnabled(canSendComment);

		editPager.setEnabled(canSendComment);
		commentEditText.setEnabled(canSendComment);
		commentEditText.setClickable(canSendComment);
		whisperEditText.setEnabled(canSendComment);
		whisperEditText.setClickable(canSendComment);

		sendButton.setEnabled(canSendComment);
		// Even when commenting is allowed, send stays off while the current page's field is empty.
		if (canSendComment) {
			if (commentEditText.getText().length() == 0
					&& editPager.getCurrentItem() == 0) {
				sendButton.setEnabled(false);
			}
			if (whisperEditText.getText().length() == 0
					&& editPager.getCurrentItem() == 1) {
				sendButton.setEnabled(false);
			}
		}
		if (!canComment) {
			commentClearImage.setVisibility(View.GONE);
		}
		if (!canSendComment) {
			disabledHintText.setVisibility(View.VISIBLE);
			// groupId > 0 selects the whisper message and anything else the private one. A feed
			// built from a bare id has groupId 0.
			int imgId = (feedItem.groupId > 0) ? R.string.feed_comment_disabled_whisper
					: R.string.feed_comment_disabled_private;
			disabledHintText.setText(imgId);
			disabledHintText.setClickable(true);
		} else {
			disabledHintText.setVisibility(View.GONE);
			commentEditText
					.setHint(R.string.common_stream_make_comment_text);
			whisperEditText
					.setHint(R.string.common_stream_make_whisper_text);
		}
		// In the onCreate call this does nothing, because overlayLayout is still null at that
		// point.
		setOverlayVisible(canComment);
	}

	final void showReplyOverlay(boolean show) {
		// Set on both show and hide, so any call, including the menu's hide call, keeps
		// setOverlayVisible inert until toggleBottomPanel(false) clears the flag.
		replyOverlayShown = true;
		int visibility = show ? View.VISIBLE : View.GONE;
		if (show) {
			RelativeLayout.LayoutParams arrowLayoutParam = (RelativeLayout.LayoutParams) arrowImage
					.getLayoutParams();
			int imageWidth = getResources().getDimensionPixelSize(
					R.dimen.feed_detail_add_whisper);
			// The arrow is four times as tall as it is wide.
			int imageHeight = imageWidth * 4;
			int imageLeftMargin = getResources().getDimensionPixelSize(
					R.dimen.common_send_title_height);

			if (arrowLayoutParam == null) {
				arrowLayoutParam = new RelativeLayout.LayoutParams(imageWidth,
						imageHeight);
			}

			// Puts the arrow's bottom edge at the title height plus the add-whisper dimension plus
			// the screen width, which is the header height getScrollY assumes. Example: 48 + 30 +
			// 1080 - 120 gives a top margin of 1038 for a 120 px tall arrow.
			int imageTopMargin = (int) (getResources().getDimension(
					R.dimen.common_send_title_height) + getResources()
					.getDimension(R.dimen.feed_detail_add_whisper)
					+ getResources().getDisplayMetrics().widthPixels)
					- imageHeight;
			arrowLayoutParam.setMargins(imageLeftMargin, imageTopMargin, 0, 0);

			RelativeLayout.LayoutParams replyLayoutParam = (RelativeLayout.LayoutParams) replyPanel
					.getLayoutParams();
			if (replyLayoutParam == null) {
				replyLayoutParam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
			}
			int sideMargin = getResources().getDimensionPixelSize(
					R.dimen.feed_detail_button_panel_margin);
			// The reply panel is lifted by its own height and then pushed 20 px down, so it
			// overlaps the arrow.
			replyLayoutParam.setMargins(sideMargin, imageTopMargin
					- getResources().getDimensionPixelSize(
							R.dimen.feed_detail_button_panel_height) + 20,
					sideMargin, 0);
			overlayLayout.setVisibility(visibility);
			overlayTopView.setClickable(true);
			overlayBottomView.setClickable(true);
			overlayTopView.setBackgroundColor(getResources().getColor(
					R.color.common_mask_bg_bg_color));
			overlayBottomView.setBackgroundColor(getResources().getColor(
					R.color.common_mask_bg_bg_color));
		}
		replyPanel.setVisibility(visibility);
		arrowImage.setVisibility(visibility);
	}

	/**
	 * Showing reveals the bottom panel over the overlay. Hiding clears replyOverlayShown first,
	 * because setOverlayVisible does nothing while that flag is set, and then restores the
	 * transparent overlay.
	 */
	private void toggleBottomPanel(boolean show) {
		int visibility = show ? View.VISIBLE : View.GONE;
		overlayTopView.setBackgroundResource(0);
		if (show) {
			bottomPanel.setVisibility(visibility);
			overlayLayout.setVisibility(visibility);
		} else {
			replyOverlayShown = false;
			bottomPanel.setVisibility(visibility);
			setOverlayVisible(true);
		}
	}

	/**
	 * true shows a transparent overlay that takes no clicks, whose bottom view eats a touch only
	 * to hide the keyboard. false removes the overlay. It does nothing before onCreate has found
	 * the overlay, or while the reply guide holds replyOverlayShown.
	 */
	private void setOverlayVisible(boolean hide) {
		if (overlayLayout == null || replyOverlayShown)
			return;
		if (hide) {
			overlayLayout.setVisibility(View.VISIBLE);
			overlayTopView.setBackgroundResource(0);
			overlayTopView.setClickable(false);
			overlayBottomView.setClickable(false);
			overlayBottomView.setBackgroundResource(0);
			overlayBottomView.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (keyboardShown) {
						hideKeyboard();
						return true;
					}
					return false;
				}
			});
		} else {
			overlayLayout.setVisibility(View.GONE);
			overlayTopView.setClickable(true);
			overlayBottomView.setClickable(true);
			overlayTopView.setBackgroundResource(0);
			overlayBottomView.setBackgroundResource(0);
			overlayBottomView.setOnTouchListener(null);
		}
	}

	// 详情和评论都加载完成后更新界面
	private void checkLoadFinished() {
		// Source type 1 waits only for the comment list; other sources need both flags, so (1 |
		// 16) == 17. The same sequence is repeated inline in three onResult branches, and a change
		// here has to be mirrored there.
		if (isLoading) {
			boolean isShow = true;
			if (sourceType == 1) {
				isShow = (loadFlagOne == 1);
			} else {
				isShow = (loadFlagOne | loadFlagTwo) == ((1 | 16));
			}
			if (isShow) {
				fakeHeader.setShowProgress(false);
				if (UserInfo.getInstance().isLogin()) {
					NewsDataManager.getInstance().markFeedRead(feedItem.feedId);
				}
				updateInputState(false);
				isLoading = false;
				// The reply guide appears once, when the adapter holds exactly one item, the feed
				// accepts comments and the guide has not been marked as shown.
				if (commentAdapter != null
						&& commentAdapter.getCount() == 1
						&& feedItem != null
						&& feedItem.canComment
						&& SettingManager.getInstance()
								.isReplyGuideShown() == false) {
					showReplyOverlay(true);
				}
				if (sourceType != 1 && sourceType != 4) {
					if (commentAdapter.getCount() > 0) {
						if (targetCommentId > 0) {
							int axisOffset = AppMethods.dipToPx(50);
							// The list has two header views, the feed header and the empty layout,
							// so adapter position + 2 is the list position. The row is placed 50
							// dp below the top.
							int position = commentAdapter
									.getPositionById(targetCommentId);
							commentListView.setSelectionFromTop(
									position + 2, axisOffset);
						} else if (sourceType != 3) {
							commentListView.setSelection(commentAdapter
									.getCount());
						}
					}
				}
				if (showKeyboardOnOpen && !replyOverlayShown
						&& feedItem != null && feedItem.canComment) {
					// The 100 ms delay lets the enabled input settle before the keyboard toggles.
					commentEditText.postDelayed(new Runnable() {
						public void run() {
							toggleKeyboard();
						}
					}, 100);
				}
			}
		} else {
			fakeHeader.setShowProgress(false);
		}
	}

	@Override
	public final void onResult(int msgType, final JsonObject object) {
		// Type 103 is the feed detail. Success replaces feedItem with a freshly parsed item on the
		// UI thread.
		if (msgType == 103) {
			if (ServiceError.isSuccess(object, true)) {
				runOnUiThread(new Runnable() {
					public void run() {
						long count = 0;
						long groupId = 0;
						FeedItem oldItem = feedItem;
						FeedItem newItem = FeedDataParser.parseFeedItem(object);
						if (sourceType == 4 || sourceType == 1) {
							if (oldItem != null) {
								count = oldItem.inboxId;
								groupId = oldItem.groupId;
							}
						}
						// inboxId and groupId are carried over from the previous item only when
						// sourceType is 4 or 1. For every other source both are reset to 0. That
						// turns off the onDestroy update, which needs inboxId > 0, and selects the
						// private-comment disabled hint.
						FeedCommentActivity.this.feedItem = newItem;
						FeedCommentActivity.this.feedItem.inboxId = count;
						FeedCommentActivity.this.feedItem.groupId = groupId;
						FeedCommentActivity.this.setupHeaderView();
						// Marks the detail stage as done for the completion check below.
						loadFlagTwo = 16;
						bindHeader();
						if (isLoading) {
							boolean isShow = true;
							if (sourceType == 1) {
								isShow = (loadFlagOne == 1);
							} else {
								isShow = (loadFlagOne | loadFlagTwo) == ((1 | 16));
							}
							if (isShow) {
								fakeHeader.setShowProgress(false);
								if (UserInfo.getInstance().isLogin()) {
									NewsDataManager.getInstance().markFeedRead(
											feedItem.feedId);
								}
								updateInputState(false);
								isLoading = false;
								if (commentAdapter != null
										&& commentAdapter.getCount() == 1
										&& feedItem != null
										&& feedItem.canComment
										&& SettingManager.getInstance()
												.isReplyGuideShown() == false) {
									showReplyOverlay(true);
								}
								if (sourceType != 1
										&& sourceType != 4) {
									if (commentAdapter.getCount() > 0) {
										if (targetCommentId > 0) {
											int axisOffset = AppMethods
													.dipToPx(50);
											int position = commentAdapter
													.getPositionById(targetCommentId);
											commentListView
													.setSelectionFromTop(
															position + 2,
															axisOffset);
										} else if (sourceType != 3) {
											commentListView
													.setSelection(commentAdapter
															.getCount());
										}
									}
								}
								if (showKeyboardOnOpen
										&& !replyOverlayShown
										&& feedItem != null
										&& feedItem.canComment) {
									commentEditText.postDelayed(
											new Runnable() {
												public void run() {
													toggleKeyboard();
												}
											}, 100);
								}
							}
						} else {
							fakeHeader.setShowProgress(false);
						}
						// Enables the write-back in onDestroy and stops the refresh indicator.
						feedChanged = true;
						isRefreshing = false;
						commentConverter
								.setRefreshing(isRefreshing);
					}
				});
			} else {
				final int error = ServiceError.getErrorCode(object);
				// For error code 51 a delete broadcast goes out with this feed's id and delete
				// type 3, the feed is dropped from NewsDataManager and the screen closes.
				if (error == 51) {
					AppInfo.getUiHandler().post(new Runnable() {
						public void run() {
							if (feedItem != null) {
								Intent intent = new Intent(
										"com.meltavex.mobile.android.feedmenu.delete");
								intent.putExtra("feedId", feedItem.feedId);
								intent.putExtra("deleteType", 3);
								sendBroadcast(intent);
								NewsDataManager.getInstance().removeFeed(
										feedItem.feedId);
							}
							finish();
						}
					});

				} else {
					AppInfo.getUiHandler().post(new Runnable() {
						public void run() {
							// Other detail errors still count as a finished detail stage, so
							// loading can end with the item from the intent. feedChanged stays
							// false, so nothing is written back.
							loadFlagTwo = 16;
							if (isLoading) {
								boolean isShow = true;
								if (sourceType == 1) {
									isShow = (loadFlagOne == 1);
								} else {
									isShow = (loadFlagOne | loadFlagTwo) == ((1 | 16));
								}
								if (isShow) {
									fakeHeader
											.setShowProgress(false);
									if (UserInfo.getInstance()
											.isLogin()) {
										NewsDataManager
												.getInstance()
												.markFeedRead(feedItem.feedId);
									}
									updateInputState(false);
									isLoading = false;
									if (commentAdapter != null
											&& commentAdapter
													.getCount() == 1
											&& feedItem != null
											&& feedItem.canComment
											&& SettingManager
													.getInstance()
													.isReplyGuideShown() == false) {
										showReplyOverlay(true);
									}
									if (sourceType != 1
											&& sourceType != 4) {
										if (commentAdapter
												.getCount() > 0) {
											if (targetCommentId > 0) {
												int axisOffset = AppMethods
														.dipToPx(50);
												int position = commentAdapter
														.getPositionById(targetCommentId);
												commentListView
														.setSelectionFromTop(
																position + 2,
																axisOffset);
											} else if (sourceType != 3) {
												commentListView
														.setSelection(commentAdapter
																.getCount());
											}
										}
									}
									if (showKeyboardOnOpen
											&& !replyOverlayShown
											&& feedItem != null
											&& feedItem.canComment) {
										commentEditText
												.postDelayed(
														new Runnable() {
															public void run() {
																toggleKeyboard();
															}
														}, 100);
									}
								}
							} else {
								fakeHeader.setShowProgress(false);
							}
							isRefreshing = false;
							commentConverter
									.setRefreshing(isRefreshing);
						}
					});
				}
			}
		} else if (msgType == 104
				|| msgType == 105) {
			// Comment responses with code 51 are dropped entirely; that code is handled on the
			// detail path.
			if (ServiceError.getErrorCode(object) != 51) {
				if (ServiceError.isSuccess(object, true)) {
					// Only type 105 replaces the adapter's contents with the parsed list.
					final boolean clear = msgType == 105;
					final ArrayList dataList = FeedDataParser.parseCommentItems(object);
					AppInfo.getUiHandler().post(new Runnable() {
						public void run() {
							loadFlagOne = 1;
							if (clear) {
								commentAdapter.setComments(dataList);
							}
							if (isLoading) {
								boolean isShow = true;
								if (sourceType == 1) {
									isShow = (loadFlagOne == 1);
								} else {
									isShow = (loadFlagOne | loadFlagTwo) == ((1 | 16));
								}
								if (isShow) {
									fakeHeader
											.setShowProgress(false);
									if (UserInfo.getInstance()
											.isLogin()) {
										NewsDataManager
												.getInstance()
												.markFeedRead(feedItem.feedId);
									}
									updateInputState(false);
									isLoading = false;
									if (commentAdapter != null
											&& commentAdapter
													.getCount() == 1
											&& feedItem != null
											&& feedItem.canComment
											&& SettingManager
													.getInstance()
													.isReplyGuideShown() == false) {
										showReplyOverlay(true);
									}
									if (sourceType != 1
											&& sourceType != 4) {
										if (commentAdapter
												.getCount() > 0) {
											if (targetCommentId > 0) {
												int axisOffset = AppMethods
														.dipToPx(50);
												int position = commentAdapter
														.getPositionById(targetCommentId);
												commentListView
														.setSelectionFromTop(
																position + 2,
																axisOffset);
											} else if (sourceType != 3) {
												commentListView
														.setSelection(commentAdapter
																.getCount());
											}
										}
									}
									if (showKeyboardOnOpen
											&& !replyOverlayShown
											&& feedItem != null
											&& feedItem.canComment) {
										commentEditText
												.postDelayed(
														new Runnable() {
															public void run() {
																toggleKeyboard();
															}
														}, 100);
									}
								}
							} else {
								fakeHeader.setShowProgress(false);
							}
							// Runs after every handled comment response, so the "no comments"
							// header matches the adapter's count.
							updateEmptyState();
						}
					});
				} else {
					AppInfo.getUiHandler().post(new Runnable() {
						public void run() {
							// A failed comment load still marks that stage done, so the screen
							// does not wait forever. If the disabled hint is showing, its text is
							// replaced with a load-failure message.
							loadFlagOne = 1;
							checkLoadFinished();
							updateEmptyState();
							if (disabledHintText.getVisibility() == View.VISIBLE) {
								disabledHintText.setText("评论加载失败");
							}
						}
					});
				}
			}
		}
	}

	/**
	 * replyPosition adds the header count. Example: 2 headers and commentPosition 3 give 5, which
	 * onKeyboardShown scrolls to. A whisper reply locks the pager on page 1, and a normal reply
	 * returns to page 0.
	 */
	@Override
	public final void onReply(long commentID, int commentPosition,
			String displayName, boolean whisper) {
		if (feedItem.canComment) {
			replyPosition = commentListView.getHeaderViewsCount()
					+ commentPosition;
			replyToId = commentID;
			String who = getResources().getString(R.string.feed_detail_reply_sb, displayName);
			String whoWhisper = getResources().getString(R.string.feed_detail_whisper_sb, displayName);
			commentEditText.setHint(who);
			whisperEditText.setHint(whoWhisper);
			if (whisper) {
				editPager.setCurrentItem(1, false);
				editPager.setPagingEnabled(false);
			} else {
				editPager.setPagingEnabled(true);
				editPager.setCurrentItem(0, false);
			}

			if (!this.keyboardShown) {
				this.toggleKeyboard();
			}
		}
	}

	/**
	 * Network callbacks are posted to the UI handler before any view is touched. The local
	 * feedItem is a parsed comment and shadows the feed field.
	 */
	@Override
	public final void onSendSuccess(final JsonObject object) {
		AppInfo.getUiHandler().post(new Runnable() {
			public void run() {
				if (commentAdapter != null && commentListView != null) {
					FeedCommentItem feedItem = FeedDataParser
							.parseComment(object);
					commentAdapter.addItem(feedItem);
					updateCommentCount(1);
					updateEmptyState();
					hideKeyboard();
					ListAdapter adapter = commentListView.getAdapter();
					// getAdapter returns the list's header-wrapping adapter, so its count includes
					// the header views and count - 1 is the last row.
					int count = adapter.getCount() - 1;
					if (count >= 0) {
						commentListView.setSelection(count);
					}
					sendingComment = false;
					setFooterHintVisible(false);
					// Below SDK 11 the header position is reapplied by hand after relayout, using
					// the same half-offset as the scroll listener.
					if (!AppMethods.isSdkAtLeast(11)) {
						commentListView.invalidate();
						commentListView.requestLayout();
						float dragOffset = getScrollY() / 2F;
						fakeHeader.setDragOffset(dragOffset);
						HeaderCompat.setTranslationYCompat(headerView, dragOffset);
					}
				}
			}
		});
	}

	/**
	 * Focuses the field of the current page. If a reply target is set, the list scrolls to that
	 * row after 180 ms; position 1 is moved to 2 so the row lands past the empty layout header.
	 */
	@Override
	public final void onKeyboardShown() {
		keyboardShown = true;
		EditText editText = null;
		if (editPager.getCurrentItem() == 0) {
			editText = commentEditText;
		} else {
			editText = whisperEditText;
		}
		if (editText != null) {
			editText.requestFocus();
		}
		final int scrollPosition = replyPosition;
		if (commentListView != null && scrollPosition > 0) {
			commentListView.postDelayed(new Runnable() {
				public void run() {
					int finalPosition = scrollPosition;
					if (finalPosition == 1) {
						++finalPosition;
					}
					if (commentListView != null) {
						ListAdapter adapter = commentListView.getAdapter();
						if (adapter != null) {
							commentListView.setSelection(finalPosition);
						}
					}
				}
			}, 180);
		}
	}

	/**
	 * Resets the reply state only when the current page's text is blank after trimming, so a
	 * half-written reply keeps its target and hint.
	 */
	@Override
	public final void onKeyboardHidden() {
		keyboardShown = false;
		String emptycheckContent;
		int currentItem = editPager.getCurrentItem();
		if (currentItem == 0) {
			emptycheckContent = commentEditText.getText().toString().trim();
			if (TextUtils.isEmpty(emptycheckContent)) {
				resetInputs();
			}
		}

		if (currentItem == 1) {
			emptycheckContent = whisperEditText.getText().toString().trim();
			if (TextUtils.isEmpty(emptycheckContent)) {
				resetInputs();
			}
		}
	}

	/**
	 * Both EditTexts share this watcher; edittextJudge decides from the pager's current page which
	 * field to inspect.
	 */
	public void afterTextChanged(Editable editable) {

		edittextJudge();
	}

	@Override
	public final void onActionMenuShow() {
		if (keyboardShown) {
			hideKeyboard();
		}
	}

	/**
	 * Lowers the shown comment count by one and rechecks whether the list is now empty.
	 */
	@Override
	public final void onReplyEnd() {
		updateCommentCount(-1);
		updateEmptyState();
	}

	/**
	 * The field was already cleared in onClick before sending. This only lifts the sending lock
	 * and hides the "sending" hint.
	 */
	@Override
	public final void onSendFailed() {
		AppInfo.getUiHandler().post(new Runnable() {
			public void run() {
				hideKeyboard();
				sendingComment = false;
				setFooterHintVisible(false);
			}
		});
	}

	public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
	}

	/***
	 * 按传入的差值更新评论总数
	 * */
	final void updateCommentCount(int commentCount) {
		// The delta may be negative, as in onReplyEnd, and no lower bound is applied. It rebinds
		// only the count views of the header holder.
		feedItem.commentCount = feedItem.commentCount + commentCount;
		FeedCommentConverter.bindViewCount(feedItem, itemHolder);
	}

	public void finish() {
		super.finish();
		// Launches HomeActivity only when this activity is the last one on ActivityStack, as it
		// can be when opened from startWithFeedId. The flag is cleared first so that a second call
		// does not launch it again.
		if (backToMain) {
			backToMain = false;
			if (ActivityStack.getInstance().getSize() <= 1) {
				HomeActivity.start(this);
			}
		}
	}

	public void onBackPressed() {
		// Same check as finish, run before the default back handling. Clearing the flag here keeps
		// a later finish() from starting HomeActivity a second time.
		if (backToMain) {
			backToMain = false;
			if (ActivityStack.getInstance().getSize() <= 1) {
				HomeActivity.start(this);
			}
		}
		super.onBackPressed();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feed_detail_menu:
			// The menu permanently marks the reply guide as seen, hides the guide and opens the
			// bottom panel.
			SettingManager.getInstance().setReplyGuideShown(true);
			showReplyOverlay(false);
			this.toggleBottomPanel(true);
			break;
		case R.id.feed_comment_send:
			String content = null;
			int pos = editPager.getCurrentItem();
			if (pos == 0) {
				content = commentEditText.getText().toString().trim();
			} else {
				content = whisperEditText.getText().toString().trim();
			}
			// Whitespace-only input is rejected with a toast and the field is emptied.
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
				if (pos == 0) {
					commentEditText.setText("");
				} else {
					whisperEditText.setText("");
				}
			} else {
				long feedId = feedItem.feedId;
				// replyToId 0 means no target was chosen, so the comment goes to the feed itself.
				if (replyToId == 0) {
					replyToId = feedId;
				}
				if (pos == 0) {
					commentEditText.setText("");
				} else {
					whisperEditText.setText("");
				}
				hideKeyboard();
				// The pager index is passed through as the send kind: 0 for a comment, 1 for a
				// whisper. The field is cleared before this call, and sendingComment then blocks
				// list touches until a send callback runs.
				commentSender.sendComment(feedId, pos, replyToId, content);
				sendingComment = true;
				setFooterHintVisible(true);
			}
			break;
		case R.id.bottom_button:
		  this.toggleBottomPanel(false);
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	public void onCreate(Bundle state) {
	
		super.onCreate(state);
		// Assumes the intent carries extras; every starter in this class puts at least "from".
		Bundle bundle = getIntent().getExtras();
		backToMain = bundle.getBoolean("arg_bool_backtomain", backToMain);
		sourceType = bundle.getInt("from");
		feedItem = (FeedItem) bundle.getParcelable("feedItem");
		showKeyboardOnOpen = bundle.getBoolean("KBPOP");
		targetCommentId = bundle.getLong("commentId", -1);
		// A launch by feed id alone gets a stub item holding only feedId and groupId 0. The header
		// and input fill in once the detail response replaces it.
		if (feedItem == null) {
			 feedItem = new FeedItem();
			 feedItem.feedId = bundle.getLong("feedId");
			 feedItem.groupId = 0;
		}
		this.commentSender = new FeedCommentSender();
		this.commentSender.setOnSendCallbackListener(this);
		this.commentConverter = new FeedCommentConverter(this);
		 this.commentAdapter = new FeedCommentAdapter(this, feedItem.feedId);
		 this.commentAdapter.setReplyer(this);
		 this.requestBusiness = new FeedRequestBusiness(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		rootLayout = (KBSpcetorRelativeLayout)inflater.inflate(
					R.layout.activity_feed_detail, null);
		rootLayout.setOnSizeChangedCallback(this);
		commentListView = (ListView) rootLayout.findViewById(R.id.feed_comment_commentlist);
		 commentListView.setDividerHeight(0);
			commentListView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		 commentListView.setHeaderDividersEnabled(false);
		 commentListView.setCacheColorHint(0);
			commentListView.setScrollingCacheEnabled(false);
		 commentListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		 // While the keyboard is up, the first touch on the list only hides it. While a send is in
		 // progress, every touch is swallowed so the list cannot scroll.
		 commentListView.setOnTouchListener(new OnTouchListener(){
				public boolean onTouch(View v,MotionEvent e){
					if(keyboardShown){
						hideKeyboard();
						return true;
					}else if(sendingComment){
						return true;
					}
					return false;
				}
			});
		 fakeHeader = (CommentFakeHeader) rootLayout.findViewById(R.id.feed_comment_fake_header);
		 headerView = inflater.inflate(R.layout.feed_comment_header, null);
		 headerView = HeaderCompat.wrapForCompat(headerView, this);
		 // Header views are added before setAdapter, as older ListView versions require.
		 commentListView.addHeaderView(this.headerView);
		 
		 emptyLayout = (FeedCommentEmptyLayout)inflater.inflate(R.layout.feed_comment_empty_view, null);
		 emptyLayout.setText("正在加载评论...");  
		 // This second header shifts every comment's list position by two relative to the adapter,
		 // which the +2 in the scroll code relies on.
		 commentListView.addHeaderView(emptyLayout);
			emptyLayout.setVisibility(View.VISIBLE);
		 setupHeaderView();
		 commentListView.setAdapter(commentAdapter);
		 fakeHeader.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					if (getScrollY() > 5) {
						if (commentListView.getLastVisiblePosition() > 5) {
							commentListView.setSelection(5);
						}
						commentListView.post(new Runnable() {
							public void run() {
								commentListView.smoothScrollToPosition(0);
								commentListView.requestLayout();
							}
						});
					} else {
						finish();
					}
				}
			});
		 fakeHeader.setLeftClickListener(new OnClickListener() {
				public void onClick(View view) {
					finish();
				}
			});
		 fakeHeader.setRightClickListener(new OnClickListener() {
				public void onClick(View view) {
					fakeHeader.setShowProgress(true);
					reloadFeed();
				}
			});
		 // Each scroll moves the fake header and the real header by half the estimated offset,
		 // giving a parallax effect, and passes the matching drag ratio to the header holder's
		 // views.
		 commentListView.setOnScrollListener(new OnScrollListener() {
				public void onScrollStateChanged(AbsListView listView, int scrollState) {
				}
				public void onScroll(AbsListView listView, int a, int b,
						int c) {
					float yoff = getScrollY() / 2F;
					fakeHeader.setDragOffset(yoff);
					HeaderCompat.setTranslationYCompat(headerView, yoff);
					commentConverter.applyScrollRatio(fakeHeader.getDragRatio(yoff), itemHolder);
				}
			});
		
		  // Sources 1 and 4 arrive with a full item, so the fake header can be drawn before the
		  // detail reload returns.
		  if(sourceType == 1 || sourceType == 4){
				bindHeader();
			}
		this.editPager = (CommentEditPager) this.rootLayout.findViewById(R.id.input_pager);
		this.editAdapter = new CommentEditAdapter();
		
		 RelativeLayout commentLayout = (RelativeLayout) inflater.inflate(
					R.layout.feed_comment_send_layout, null);
		this.commentEditText = (EditText) commentLayout.findViewById(R.id.feed_comment_input);
		this.commentHintText = (TextView) commentLayout.findViewById(R.id.can_write);
		this.commentClearImage = (ImageView) commentLayout.findViewById(R.id.write);
		RelativeLayout whisperLayout = (RelativeLayout) inflater.inflate(R.layout.feed_whisper_send_layout, null);
		this.whisperEditText = (EditText) whisperLayout.findViewById(R.id.feed_whisper_content);
		this.whisperHintText = (TextView) whisperLayout.findViewById(R.id.can_write_whisper);
		this.whisperClearImage = (ImageView) whisperLayout.findViewById(R.id.weihuikui);
		showIconAndHint(commentClearImage, commentHintText);
		showIconAndHint(whisperClearImage, whisperHintText);
		this.pageViews.add(commentLayout);
		this.pageViews.add(whisperLayout);
		this.editAdapter.setItems(pageViews);
		this.editPager.setAdapter(editAdapter);
		this.editPager.setOnPageChangeListener(new OnPageChangeListener(){
			public void onPageScrollStateChanged(int stateChanged){
				
			}
			public void onPageScrolled(int page, float poffsetPixels, int pageOffsetPixels){
			}
			// Switching pages moves focus to that page's field, and send is enabled only if the
			// field holds non-blank text.
			public void onPageSelected(int page){
				EditText focusEditText = null;
				if(page == 0){
					focusEditText = commentEditText;
				}else{
					focusEditText = whisperEditText;
				}
				focusEditText.requestFocus();
				boolean canWrite = focusEditText.getText().toString().trim().length()>0;
			    sendButton.setEnabled(canWrite);
			
			}
		});
		
		// The page listener above reads sendButton only when an event fires, so assigning it after
		// setting the listener is enough.
		this.sendButton  = (Button) this.rootLayout.findViewById(R.id.feed_comment_send);
		
		this.sendButton.setEnabled(false);
		this.disabledHintText = (TextView) this.rootLayout.findViewById(R.id.disabled_hint_text);
		
		// Locks all input until loading finishes. Its overlay step does nothing yet, because
		// overlayLayout is assigned further down.
		this.updateInputState(true);
		
		this.sendButton.setOnClickListener(this);
		this.commentEditText.addTextChangedListener(this);
	    this.whisperEditText.addTextChangedListener(this);
	    
	    
		this.overlayLayout = (RelativeLayout) this.rootLayout.findViewById(R.id.overlay_layout);
	    this.replyPanel = (LinearLayout) this.rootLayout.findViewById(R.id.reply_panel);
		this.overlayTopView = this.rootLayout.findViewById(R.id.overlay_top);
		this.overlayBottomView =  this.rootLayout.findViewById(R.id.overlay_bottom);
		this.menuText = (TextView) this.rootLayout.findViewById(R.id.feed_detail_menu);
		this.menuText.setOnClickListener(this);
		
		this.bottomPanel = (LinearLayout) this.rootLayout.findViewById(R.id.bottom_panel);
		this.bottomButton = (TextView) this.rootLayout.findViewById(R.id.bottom_button);
	    this.bottomButton.setOnClickListener(this);
		this.arrowImage = (ImageView) this.rootLayout.findViewById(R.id.reply_arrow);
		// Now that the overlay views exist, applies the overlay state for the current canComment.
		setOverlayVisible(feedItem.canComment);
		 //在创建完View后,在注册广播
	    registerReceiver(this.feedDeleteReceiver, new IntentFilter(
				"com.meltavex.mobile.android.feedmenu.delete"));
		setContentView(rootLayout);
		// Starts loading only after the content view is set; the results are handled in onResult.
		reloadFeed();
	}

	 
	 public void onDestroy() {
			super.onDestroy();
			// Stops any voice playback that started on this screen.
			SoundPlayer.getInstance(AppInfo.getAppContext()).stop();
			// Only a feed whose detail loaded successfully, with inboxId > 0 and a logged-in user,
			// is written back.
			if(feedChanged && feedItem != null){
				if(UserInfo.getInstance().isLogin()){
					if(feedItem.inboxId > 0){
						try{
							FeedItem copyItem = (FeedItem) feedItem.clone();
							// sourceType 4 picks one type key; otherwise groupId > 0 picks a
							// second one and anything else a third.
							String type = (sourceType == 4) ? 
									"54" : (copyItem.groupId > 0)?
											"F0":"50";
							FeedDataManager.getInstance().updateFeed(type,copyItem);
						}catch(CloneNotSupportedException e){
							e.printStackTrace();
						}					
					}
				}		
			}
			if(this != null){
				unregisterReceiver(this.feedDeleteReceiver);				
			}	
	 }
	 
	  /**
	   * Uses the same text view as the disabled-input message to show the "sending" status; hiding
	   * it removes either message.
	   */
	  public final void setFooterHintVisible(boolean isSending){
		 if (isSending) {
				disabledHintText.setVisibility(View.VISIBLE);
				disabledHintText.setClickable(true);
				disabledHintText.setText(R.string.feed_comment_sending);
			} else {
				disabledHintText.setVisibility(View.GONE);
			}

	}
	 
	 public void onPause() {
			super.onPause();
			// Voice playback stops whenever the screen leaves the foreground.
			SoundPlayer.getInstance(AppInfo.getAppContext()).stop();
		}
	  
	 
	  public void onTextChanged(CharSequence cs, int start, int before, int count){
			
			
		}
      @Override
	public boolean onOptionsItemSelected(MenuItem menu) {
		// The action bar home button goes through onBackPressed, so the backToMain handling
		// applies there too.
		if(menu.getItemId() == android.R.id.home){
			onBackPressed();
			return true;
		} 
		return super.onOptionsItemSelected(menu);
	}

	/**
	 * Checks only the field of the current page. Text present hides that page's animated icon and
	 * hint and enables send; empty or whitespace-only text shows them again and disables send.
	 */
	void edittextJudge(){
		  int patch = editPager.getCurrentItem();
		  EditText editText = patch == 0?commentEditText : whisperEditText;
		  boolean canWrite = editText.getText().toString().trim().length() > 0;
		  if (patch == 0) {
				if (canWrite) {
					hideIconAndHint(commentClearImage, commentHintText);
				} else {
					showIconAndHint(commentClearImage, commentHintText);
				}
			} else {
				if (canWrite) {
					hideIconAndHint(whisperClearImage, whisperHintText);
				} else {
					showIconAndHint(whisperClearImage, whisperHintText);
				}
			}
			sendButton.setEnabled(canWrite);
	}
	
  }
