/*
 * Shows one feed with its comments and an input bar for commenting on the feed or replying to a
 * comment. onCreate reads the launch arguments and builds the sender, comment adapter and request
 * helper; onCreateView wires the pull list, the feed header, the two-page input pager and the tip
 * overlay; onActivityCreated registers the delete receiver and starts loading. Detail and comment
 * results arrive in onResult and send results in the sender callbacks, and each posts a helper
 * runnable that updates shared fields such as feedItem, sending, refreshing and the two load
 * flags. checkLoadFinished holds back the first display until those flags are set, and onDestroy
 * hands a copy of the feed to FeedDataManager when a sync is needed.
 */
package com.meltavex.mimi.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.devspark.progressfragment.ProgressFragment;
import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.fragment.feed.CommentReplyer;
import com.meltavex.mimi.android.fragment.feed.FeedAdapter;
import com.meltavex.mimi.android.fragment.feed.FeedCommentAdapter;
import com.meltavex.mimi.android.fragment.feed.FeedCommentConverter;
import com.meltavex.mimi.android.fragment.feed.FeedCommentEmptyText;
import com.meltavex.mimi.android.fragment.feed.FeedCommentFromType;
import com.meltavex.mimi.android.fragment.feed.FeedCommentSender;
import com.meltavex.mimi.android.fragment.feed.FeedCommentSender$OnSendCallbackListener;
import com.meltavex.mimi.android.fragment.feed.FeedRequestBusiness;
import com.meltavex.mimi.android.fragment.feed.FeedResHandler;
import com.meltavex.mimi.android.fragment.feed.KBSpcetorRelativeLayout;
import com.meltavex.mimi.android.fragment.feed.KBSpcetorRelativeLayout$OnSizeChangedCallback;
import com.meltavex.mimi.android.fragment.feed.data.FeedDataManager;
import com.meltavex.mimi.android.fragment.feed.data.FeedDataParser;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.fragment.feed.whisper.CommentEditAdapter;
import com.meltavex.mimi.android.fragment.feed.whisper.CommentEditPager;
import com.meltavex.mimi.android.fragment.news.NewsDataManager;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.utils.Methods;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mimi.android.utils.SettingManager;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.audio.base.SoundPlayer;
import com.meltavex.mobile.android.ui.view.pulltorefresh.RenrenPullToRefreshListView;
import com.meltavex.mobile.android.ui.view.pulltorefresh.RenrenPullToRefreshListView.OnPullDownListener;
import com.meltavex.mobile.android.utils.AppInfo;

import java.util.ArrayList;

public class FeedCommentFragment extends ProgressFragment implements
        TextWatcher, View.OnClickListener, CommentReplyer, FeedCommentFromType,
        FeedCommentSender$OnSendCallbackListener, FeedResHandler,
        KBSpcetorRelativeLayout$OnSizeChangedCallback,
        OnPullDownListener {

    /**
     * Capacity of pageViews, which holds the comment page and the reply page.
     */
    private static final int LOAD_ENGINE_COUNT = 2;

    /**
     * Pager index of the comment page; the current index is also passed to sendComment as the send
     * type.
     */
    private static final int STATE_ENGINE_COMMENTS = 0;

    /**
     * Pager index of the reply page.
     */
    private static final int STATE_ENGINE_REPLIES = 1;

    /**
     * Feed shown in the header; the detail response replaces it, and nearly every handler reads
     * it.
     */
    FeedItem feedItem;

    /**
     * Binds feedItem into the header, carries the like and comment click listeners and mirrors the
     * refreshing flag.
     */
    FeedCommentConverter feedConverter;

    /**
     * Filled by initHolderViews in onCreateView; used to rebind the comment count and the like
     * state.
     */
    FeedAdapter.FeedItemHolder itemHolder;

    // 信息来源
    int fromType;

    /**
     * First list header; it is rebound whenever the detail loads or a like is reversed.
     */
    View headerView;

    /**
     * Comment flag: 0 until a comment result arrives, then 1.
     */
    int loadedFirstPart = 0;

    /**
     * Detail flag: starts at 1 and becomes 16 when the detail result arrives, so loadedFirstPart |
     * loadedSecondPart is 17 only after both; before that it is 1 (0|1 or 1|1) or 16 (0|16).
     */
    int loadedSecondPart = 1;

    // 标示第一次从服务器载入
    boolean firstLoad = true;

    // 页面视图
    private ArrayList pageViews = new ArrayList(LOAD_ENGINE_COUNT);

    // 表示键盘是否在显示
    boolean inputFocused = false;

    // 表示评论是否刷新过
    boolean needsSync = false;

    // 表示tip是否显示过
    boolean tipShown = false;

    // 表示回复是否正在发送中
    boolean sending = false;

    // 表示是否从快评点进来
    boolean fromKbPop = false;

    private ImageView commentAnimIcon;

    private ImageView replyAnimIcon;

    private TextView commentHint;

    private TextView replyHint;

    /**
     * Inflated in onCreateView with this fragment as its size-changed callback, then handed to
     * setContentView in onActivityCreated.
     */
    private KBSpcetorRelativeLayout rootView;

    /**
     * Enabled by updateInputState from canComment, and afterwards whenever the current page's
     * trimmed text is non-blank.
     */
    Button sendButton;

    /**
     * Shown as a clickable notice when the feed cannot be commented, and as the sending notice
     * during a send.
     */
    private TextView sendTip;

    /**
     * Input on pager page 0; its text goes out as a comment.
     */
    EditText commentInput;

    /**
     * Input on pager page 1; its text goes out as a reply.
     */
    EditText replyInput;

    private LinearLayout bottomLayout;

    private LinearLayout tipContainer;

    private TextView closeButton;

    private TextView tipButton;

    private ImageView tipImage;

    private ActionBar mActionBar;

    /**
     * Overlay layer that hosts the reply tip mask, and also serves as the transparent touch
     * catcher while input is enabled.
     */
    private RelativeLayout overlayLayout;

    private View leftOverlay;

    private View rightOverlay;

    /**
     * Its current item decides which input is read, animated, checked and sent.
     */
    private CommentEditPager commentPager;

    private CommentEditAdapter commentPagerAdapter;

    RenrenPullToRefreshListView pullListView;

    /**
     * Inner list of pullListView; the feed header and the empty-text header sit ahead of the
     * comments, so comment rows are offset by the header count.
     */
    ListView listView;

    FeedCommentAdapter commentAdapter;

    /**
     * Second list header, visible only while the adapter holds no comments.
     */
    private FeedCommentEmptyText emptyText;

    private FeedCommentSender feedSender;

    /**
     * Paging cursor for the comment request; reset to 0 on each reload.
     */
    private long commentCursor = 0;

    /**
     * True from onRefresh until the detail result arrives; mirrored into feedConverter.
     */
    boolean refreshing = false;

    /**
     * Seeded from SettingManager in onCreate, written back there whenever a refresh ends, and
     * shown in the pull header.
     */
    long lastRefreshTime;

    /**
     * Issues the detail and comment requests; their results come back through onResult because
     * this fragment is its handler.
     */
    private FeedRequestBusiness requestBusiness;

    /**
     * Registered in onActivityCreated and unregistered in onDestroy.
     */
    private BroadcastReceiver feedDeleteReceiver = new FeedCommentFragment$3(this);

    /**
     * List row of the comment being answered, headers included; 0 means there is no reply target,
     * and onKeyboardShown then skips the scroll.
     */
    private int replyPosition = 0;

    /**
     * Target sent with a comment: the feed id for a plain comment, or the chosen comment's id for
     * a reply; 0 is replaced by the feed id at send time.
     */
    private long replyFeedId = 0;

    /*
     * load data methods
     */

    private static void startLoadingAnim(ImageView animIcon, TextView hintText) {
        animIcon.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.VISIBLE);
        // The icon's drawable must be an AnimationDrawable or null, or the cast throws
        // ClassCastException; a null drawable only skips the start.
        AnimationDrawable animDrawable = (AnimationDrawable) animIcon
                .getDrawable();
        if (animDrawable != null) {
            animDrawable.start();
        }
    }

    /**
     * Counterpart of startLoadingAnim, used once the input holds text; it has the same drawable
     * rule.
     */
    private static void stopLoadingAnim(ImageView animIcon, TextView hintText) {
        animIcon.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
        AnimationDrawable animDrawable = (AnimationDrawable) animIcon
                .getDrawable();
        if (animDrawable != null) {
            animDrawable.stop();
        }
    }

    /**
     * Restarts from the first comment page: the cursor goes back to 0, then both the detail and
     * the comment state are requested, and their results return through onResult.
     */
    private void reloadComments(boolean clear) {
        commentCursor = 0;
        requestBusiness.loadFeedDetail(feedItem.feedId);
        requestBusiness.updateFeedState(feedItem.feedId, commentCursor, true);
    }

    // 详情和评论都载入后显示内容
    final void checkLoadFinished() {
        // Acts only until the first complete load; once firstLoad is false, later refreshes skip
        // everything here.
        if (firstLoad) {
            // fromType 1 waits only for the comments (loadedFirstPart == 1); any other source
            // needs both parts, 1 | 16 == 17.
            boolean loaded = fromType == 1 ? loadedFirstPart == 1
                    : (loadedFirstPart | loadedSecondPart) == 17;
            if (loaded) {
                a(true, true);

                // The news entry for this feed is dismissed only for a logged-in user.
                if (UserInfo.getInstance().isLogin()) {
                    NewsDataManager.getInstance().dismissNews(feedItem.feedId);
                }

                // Cleared before the tip and keyboard steps, so those steps run once per fragment.
                firstLoad = false;

                // The reply tip appears only when comments exist, the feed accepts comments and
                // option H is still off; the tip button turns it on.
                if (commentAdapter != null
                        && commentAdapter.getCount() > 0
                        && feedItem != null
                        && feedItem.canComment
                        && !SettingManager.getInstance().isOptionH()) {
                    setReplyPanelVisible(true);
                }

                // setReplyPanelVisible above sets tipShown, so when the tip has just appeared the
                // keyboard is not raised.
                if (fromKbPop && !tipShown
                        && feedItem != null
                        && feedItem.canComment) {
                    // 从快评pop进入时自动弹起键盘
                    commentInput.postDelayed(new FeedCommentFragment$12(this), 100L);
                }
            }
        }
    }

    /*
     * utils method: anim, send tip
     */

    final void updateInputState() {
        // Depends only on feedItem.canComment; it runs in onCreateView and again after the detail
        // loads, so a feed opened by id picks up the flag from the detail.
        boolean inputEnable = feedItem.canComment;
        commentPager.setPagingEnabled(inputEnable);
        commentPager.setEnabled(inputEnable);

        commentInput.setEnabled(inputEnable);
        commentInput.setClickable(inputEnable);

        replyInput.setEnabled(inputEnable);
        replyInput.setClickable(inputEnable);

        sendButton.setEnabled(inputEnable);

        final int commentHintId = inputEnable ? R.string.feedcomment_hint_enable
                : R.string.feedcomment_hint_disable;
        final int replyHintId = inputEnable ? R.string.feedcomment_hint_reply_enable
                : R.string.feedcomment_hint_reply_disable;

        // A feed that cannot be commented loses the comment icon animation and shows the send tip,
        // clickable, instead.
        if (!inputEnable) {
            commentAnimIcon.setVisibility(View.GONE);
        }

        if (!inputEnable) {
            sendTip.setVisibility(View.VISIBLE);
            sendTip.setClickable(true);
        } else {
            sendTip.setVisibility(View.GONE);
        }

        commentInput.setHint(commentHintId);
        replyInput.setHint(replyHintId);

        // The touch catcher is on only while input is allowed; setTouchInterceptEnabled ignores
        // this call while tipShown is set.
        setTouchInterceptEnabled(inputEnable);
    }

    /**
     * Returns the bar to idle after the keyboard closes on blank text: plain comment target, empty
     * texts, default hints, running animations, and the comment page with paging allowed. Each
     * setText also fires afterTextChanged for the page that is current at that moment, and that
     * call disables send because the text is blank.
     */
    private void resetInput() {
        resetReplyTarget();

        commentInput.setText("");
        commentInput.setHint(R.string.feedcomment_hint_enable);

        replyInput.setText("");
        replyInput.setHint(R.string.feedcomment_hint_reply_enable);

        startLoadingAnim(commentAnimIcon, commentHint);
        startLoadingAnim(replyAnimIcon, replyHint);

        commentPager.setPagingEnabled(true);
        commentPager.setCurrentItem(STATE_ENGINE_COMMENTS, false);
    }

    /**
     * Acts only while inputFocused is true and some view has focus; that view's window token tells
     * the input method which window to close for.
     */
    final void hideKeyboard() {
        if (inputFocused) {
            View currentFocusView = getActivity().getCurrentFocus();
            if (currentFocusView != null) {
                InputMethodManager inputManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(
                        currentFocusView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * This toggles rather than shows, so onReply and the comment click first check inputFocused to
     * avoid closing an open keyboard.
     */
    final void toggleKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Does nothing until both the adapter and the empty header exist.
     */
    final void updateEmptyView() {
        if (commentAdapter != null && emptyText != null) {
            if (commentAdapter.getCount() > 0) {
                // With comments present, the empty header loses its spacing, is hidden and laid
                // out again; with none, it shows with spacing.
                emptyText.disableSpacing();
                emptyText.setVisibility(View.GONE);
                emptyText.requestLayout();
            } else {
                emptyText.enableSpacing();
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    /*
     * utils method: display tips + keyboard
     */

    final void resetReplyTarget() {
        // A plain comment targets the feed itself, and position 0 tells onKeyboardShown not to
        // scroll.
        replyFeedId = feedItem.feedId;
        replyPosition = 0;
    }

    /**
     * Opens the fragment in TerminalActivity with a full item; the stored source is 2, so the
     * first display waits for both the detail and the comments.
     */
    public static void startWithItem(Context context, FeedItem item, int from) {
        Bundle extras = new Bundle();
        extras.putInt("from", 2);
        extras.putParcelable("feedItem", item);
        TerminalActivity
                .start(context, FeedCommentFragment.class, extras);
    }

    /**
     * Opens by id only: onCreate then builds a bare FeedItem with this id, and the detail result
     * fills it in; source 3 also waits for both parts.
     */
    public static void startWithFeedId(Context context, long id) {
        Bundle extras = new Bundle();
        extras.putInt("from", 3);
        extras.putLong("feedId", id);
        extras.putBoolean("arg_bool_backtomain", true);
        TerminalActivity
                .start(context, FeedCommentFragment.class, extras);
    }

    private void setBottomBarVisible(boolean isShow) {
        // leftOverlay loses its background whether the bar is shown or hidden.
        int visibility = isShow ? View.VISIBLE : View.GONE;
        leftOverlay.setBackgroundResource(0);

        if (isShow) {
            bottomLayout.setVisibility(visibility);
            overlayLayout.setVisibility(visibility);
        } else {
            // Hiding clears tipShown first, because setTouchInterceptEnabled does nothing while it
            // is set; the touch catcher can then come back.
            tipShown = false;
            bottomLayout.setVisibility(visibility);
            setTouchInterceptEnabled(true);
        }
    }

    /**
     * Sets tipShown even when hiding, which freezes setTouchInterceptEnabled until
     * setBottomBarVisible(false) clears it.
     */
    final void setReplyPanelVisible(boolean isShow) {
        tipShown = true;
        int visibility = isShow ? View.VISIBLE : View.GONE;
        if (isShow) {
            RelativeLayout.LayoutParams tipParams = (RelativeLayout.LayoutParams) tipImage
                    .getLayoutParams();
            // 气泡写死的width
            int tipWidth = getResources().getDimensionPixelSize(
                    R.dimen.feedcomment_tip_icon_width);
            // 气泡写死的height
            int tipHeight = tipWidth * 4;
            // 赞的宽度
            int likeWidth = getResources().getDimensionPixelSize(
                    R.dimen.feedcomment_like_icon_width);
            // When the tip image has no layout params, a tipWidth by tipHeight box is made, with
            // tipHeight being four times the tip width.
            if (null == tipParams) {
                tipParams = new RelativeLayout.LayoutParams(tipWidth, tipHeight);
            }
            // 自己计算tip所需的高
            int tipTopMargin = (int) (getResources().getDimension(
                    R.dimen.feedcomment_like_icon_width)
                    + getResources()
                            .getDimension(R.dimen.feedcomment_tip_icon_width)
                    + getResources().getDisplayMetrics().widthPixels) - tipHeight;
            // Top margin = like width + tip width (float dimensions) + screen width in pixels -
            // tipHeight. Example: like 40, tip 20 and screen 720 give 40 + 20 + 720 - 80 = 700,
            // and the left margin is the like width.
            tipParams.setMargins(likeWidth, tipTopMargin, 0, 0);

            RelativeLayout.LayoutParams listparams = (RelativeLayout.LayoutParams) tipContainer
                    .getLayoutParams();
            if (listparams == null) {
                listparams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            int tempMargin = getResources().getDimensionPixelSize(
                    R.dimen.feedcomment_list_margin);
            // 描点的高度
            int triHeight = getResources().getDimensionPixelSize(
                    R.dimen.feedcomment_tip_triHeight);
            // The container starts triHeight above the tip's top plus 20 px, with the list margin
            // on both sides; with the numbers above and triHeight 12 that is 700 - 12 + 20 = 708.
            listparams.setMargins(tempMargin, tipTopMargin - triHeight + 20,
                    tempMargin, 0);

            // While the tip shows, the overlay and both halves become clickable and take the mask
            // background color, covering the screen around the tip.
            overlayLayout.setVisibility(visibility);

            leftOverlay.setClickable(true);
            rightOverlay.setClickable(true);
            leftOverlay.setBackgroundResource(R.color.common_mask_bg_bg_color);
            rightOverlay.setBackgroundResource(R.color.common_mask_bg_bg_color);
        }
        // The container and the image follow isShow in both directions; the overlay is left as it
        // is when hiding.
        tipContainer.setVisibility(visibility);
        tipImage.setVisibility(visibility);
    }

    private void setTouchInterceptEnabled(boolean enable) {
        // Skipped while tipShown is set, so the tip mask stays as it is, and also while
        // overlayLayout is still null, as it is during the updateInputState call in onCreateView.
        if (overlayLayout != null && !tipShown) {
            // Enabled: the overlay is visible but transparent and not clickable, and the right
            // half hides the keyboard on touch through FeedCommentFragment$8. Disabled: the
            // overlay is hidden and that listener is removed.
            if (enable) {
                overlayLayout.setVisibility(View.VISIBLE);
                leftOverlay.setBackgroundResource(0);
                leftOverlay.setClickable(false);
                rightOverlay.setClickable(false);
                rightOverlay.setBackgroundResource(0);
                rightOverlay.setOnTouchListener(new FeedCommentFragment$8(this));
            } else {
                overlayLayout.setVisibility(View.GONE);
                leftOverlay.setClickable(true);
                rightOverlay.setClickable(true);
                leftOverlay.setBackgroundResource(0);
                rightOverlay.setBackgroundResource(0);
                rightOverlay.setOnTouchListener(null);
            }
        }
    }

    @Override
    public final void onKeyboardShown() {
        // Focuses the current page's input, so typed text lands there.
        inputFocused = true;
        EditText currentEdit = null;
        if (commentPager.getCurrentItem() == STATE_ENGINE_COMMENTS) {
            currentEdit = commentInput;
        } else {
            currentEdit = replyInput;
        }
        if (currentEdit != null) {
            currentEdit.requestFocus();
        }
        int index = replyPosition;
        // Only a reply target (replyPosition > 0) is scrolled into view, and only after 180 ms,
        // once the window has had time to resize for the keyboard.
        if (listView != null && index > 0) {
            final int delayLen = 180;
            listView.postDelayed(new FeedCommentFragment$9(this, index), delayLen);
        }
    }

    @Override
    public final void onKeyboardHidden() {
        // Only the current page's text is checked; blank text calls resetInput, which drops any
        // reply target, while typed text keeps the target for the next time the keyboard opens.
        inputFocused = false;
        int pagerEngineId = commentPager.getCurrentItem();
        if (pagerEngineId == STATE_ENGINE_COMMENTS) {
            String text = commentInput.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                resetInput();
            }
        }

        if (pagerEngineId == STATE_ENGINE_REPLIES) {
            String text = replyInput.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                resetInput();
            }
        }

    }

    /*
     * 以下是回调
     */

    @Override
    public final void onSendFailed() {
        // Both send callbacks post their UI work to AppInfo's main handler instead of touching
        // views here.
        AppInfo.getMainHandler().post(new FeedCommentFragment$10(this));
    }

    @Override
    public final void onSendSuccess(JsonObject response) {
        AppInfo.getMainHandler().post(new FeedCommentFragment$11(this, response));
    }

    @Override
    public final void onScrollStarted() {
        if (inputFocused) {
            hideKeyboard();
        }
    }

    @Override
    public final void onActionMenuShow() {
        // Opening the action menu closes the keyboard the same way a scroll does.
        onScrollStarted();
    }

    @Override
    public final void onReplyEnd() {
        // Lowers the shown comment count by one, rebinds it and rechecks the empty header.
        feedItem.commentCount--;
        FeedCommentConverter.bindViewCount(feedItem, itemHolder);
        updateEmptyView();
    }

    @Override
    public final void onRefresh() {
        // Marks the feed as refreshing, stops any sound and reloads from page one; refreshing is
        // cleared when the detail result arrives, by FeedCommentFragment$13 or
        // FeedCommentFragment$14.
        refreshing = true;
        feedConverter.setRefreshing(refreshing);
        SoundPlayer.getInstance(AppInfo.getAppContext()).stop();
        reloadComments(true);
    }

    @Override
    public final void onLoadMore() {
    }

    // 进入回复模式，更新回复的参数
    @Override
    public final void onReply(long replyId, int position, String name,
            boolean isReply) {
        // Ignored when the feed cannot be commented.
        if (feedItem.canComment) {
            // Adds the header count so the row matches listView positions: with 2 headers, comment
            // 3 is row 5.
            replyPosition = listView.getHeaderViewsCount() + position;
            replyFeedId = replyId;
            String commentHintText = getResources().getString(R.string.feedcomment_hint_to, name);
            String replyHintText = getResources().getString(R.string.feedcomment_reply_hint_to, name);
            commentInput.setHint(commentHintText);
            replyInput.setHint(replyHintText);
            // A reply locks the pager on the reply page; a comment target goes back to the comment
            // page with paging allowed.
            if (isReply) {
                commentPager.setCurrentItem(STATE_ENGINE_REPLIES, false);
                commentPager.setPagingEnabled(false);
            } else {
                commentPager.setPagingEnabled(true);
                commentPager.setCurrentItem(STATE_ENGINE_COMMENTS, false);
            }
            if (!inputFocused) {
                toggleKeyboard();
            }
        }
    }

    @Override
    public void onResult(int index, JsonObject response) {
        // Results are used only while Methods.isFragmentAlive passes; otherwise they are dropped.
        if (Methods.isFragmentAlive(this)) {
            // Index 103 carries the detail: FeedCommentFragment$14 runs on success and
            // FeedCommentFragment$13 on error.
            if (index == 103) {
                if (!ServiceError.handleResponseError(response, true)) {
                    // error
                    AppInfo.getMainHandler().post(
                            new FeedCommentFragment$13(this, response));
                } else {
                    AppInfo.getMainHandler().post(
                            new FeedCommentFragment$14(this, response));
                }
            } else if ((index == 104 || index == 105)
                    && ServiceError.getErrorCode(response) != 51) {
                // Indexes 104 and 105 carry comments; a result with error code 51 is dropped
                // before reaching this point.
                if (!ServiceError.handleResponseError(response, true)) {
                    // error
                    AppInfo.getMainHandler().post(new FeedCommentFragment$15(this));
                } else {
                    // 105 marks the first page; the comments are parsed here before the post, so
                    // only the list goes to the handler.
                    final boolean firstPage = index == 105;
                    final ArrayList comments = FeedDataParser
                            .parseCommentItems(response);
                    AppInfo.getMainHandler().post(
                            new FeedCommentFragment$16(this, firstPage, comments));
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        // Reads the current page's input rather than the Editable passed in, so a change to the
        // other page's text is judged by the visible page.
        int pagerEngineId = commentPager.getCurrentItem();

        EditText input;
        if (pagerEngineId == STATE_ENGINE_COMMENTS) {
            input = commentInput;
        } else {
            input = replyInput;
        }

        String text = input.getText().toString().trim();
        boolean hasText = text.length() > 0;
        if (pagerEngineId == STATE_ENGINE_COMMENTS) {
            if (hasText) {
                stopLoadingAnim(commentAnimIcon, commentHint);
            } else {
                startLoadingAnim(commentAnimIcon, commentHint);
            }
        } else {
            if (hasText) {
                stopLoadingAnim(replyAnimIcon, replyHint);
            } else {
                startLoadingAnim(replyAnimIcon, replyHint);
            }
        }
        // Send is enabled exactly when the trimmed text is non-blank; "  " counts as blank.
        setSendTextColor(!hasText);
        sendButton.setEnabled(hasText);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /*
     * setters
     */

    public final void setSendTipVisible(boolean isVisible) {
        // Showing it sets the sending text on the same view that carries the disabled-feed notice;
        // hiding it hides that notice as well.
        if (isVisible) {
            sendTip.setVisibility(View.VISIBLE);
            sendTip.setClickable(true);
            sendTip.setText(R.string.feedcomment_tip_sending);
        } else {
            sendTip.setVisibility(View.GONE);
        }
    }

    public final void setSendTextColor(boolean isDisable) {
        // true picks the back-text color and false the right-text color; callers pass the inverse
        // of whether sending is allowed.
        int colorId = isDisable ? R.color.lv_normal_topbar_back_txt_color
                : R.color.lv_normal_topbar_right_txt_color;
        sendButton.setTextColor(getResources().getColor(colorId));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listens for the same delete action that FeedCommentFragment$13 broadcasts.
        getActivity().registerReceiver(feedDeleteReceiver,
                new IntentFilter("com.meltavex.mobile.android.feedmenu.delete"));

        // rootView is built in onCreateView, so this relies on that having run first.
        setContentView(rootView);
        setEmptyText(getString(R.string.feedcomment_nothing_notice));

        // Starts the first load of the detail and the comments.
        reloadComments(true);
    }

    @Override
    public void onClick(View widget) {
        switch (widget.getId()) {
        // The tip button turns on option H, so checkLoadFinished never shows the tip again, then
        // hides the tip and keeps the bottom bar.
        case R.id.feed_comment_tip_button: {
            SettingManager.getInstance().enableOptionH(true);
            setReplyPanelVisible(false);
            setBottomBarVisible(true);
            break;
        }
        // Close hides the bottom bar and restores the touch catcher through
        // setBottomBarVisible(false).
        case R.id.feed_comment_tip_close: {
            setBottomBarVisible(false);
            break;
        }
        case R.id.feed_comment_send_button: {
            int pagerEngineId = commentPager.getCurrentItem();
            String text;
            if (pagerEngineId == STATE_ENGINE_COMMENTS) {
                text = commentInput.getText().toString().trim();
            } else {
                text = replyInput.getText().toString().trim();
            }
            // Whitespace-only text is not sent: a toast is shown and the input is emptied.
            if (TextUtils.isEmpty(text)) {
                Toast.makeText(getActivity(), "输入内容不能为空", Toast.LENGTH_SHORT)
                        .show();
                if (pagerEngineId == STATE_ENGINE_COMMENTS) {
                    commentInput.setText("");
                } else {
                    replyInput.setText("");
                }
                return;
            }

            long sourceId = feedItem.feedId;
            // With no reply target, the comment goes to the feed itself.
            if (replyFeedId == 0) {
                replyFeedId = sourceId;
            }

            // 先清空输入框，再发送
            if (pagerEngineId == STATE_ENGINE_COMMENTS) {
                commentInput.setText("");
            } else {
                replyInput.setText("");
            }
            hideKeyboard();
            // Sends the feed id, the page index (0 comment, 1 reply), the target id and the
            // trimmed text; the outcome returns through onSendSuccess or onSendFailed.
            feedSender.sendComment(sourceId, pagerEngineId, replyFeedId, text);
            // While sending is set, the list's touch listener swallows every touch until a send
            // callback clears the flag.
            sending = true;
            setSendTipVisible(true);
            break;
        }
        default:
            break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // The arguments must exist; both start helpers supply them, and a null bundle throws here.
        fromType = args.getInt("from");
        feedItem = (FeedItem) args.getParcelable("feedItem");
        fromKbPop = args.getBoolean("KBPOP");

        // Opened by id only: the bare item carries just the feedId until the detail result
        // replaces it.
        if (feedItem == null) {
            feedItem = new FeedItem();
            feedItem.feedId = args.getLong("feedId");
        }

        feedSender = new FeedCommentSender();
        feedSender.setOnSendCallbackListener(this);

        feedConverter = new FeedCommentConverter(getActivity());
        commentAdapter = new FeedCommentAdapter(getActivity(), feedItem.feedId);
        commentAdapter.setReplyer(this);

        requestBusiness = new FeedRequestBusiness(this);

        // The saved refresh time seeds the pull header label.
        lastRefreshTime = SettingManager.getInstance().getTimestamp(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mActionBar = ((ActionBarActivity) getActivity())
                .getSupportActionBar();
        if (mActionBar != null) {
            setHasOptionsMenu(true);
            mActionBar.setDisplayUseLogoEnabled(true);
            mActionBar.setIcon(R.drawable.common_topbar_icon_back);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle(R.string.feedcomment_title);
        }

        // The keyboard starts hidden and the window resizes when it shows, so rootView's size
        // changes with it.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        rootView = (KBSpcetorRelativeLayout) inflater.inflate(
                R.layout.feed_comment_fragment, null);

        rootView.setOnSizeChangedCallback(this);

        pullListView = (RenrenPullToRefreshListView) rootView
                .findViewById(R.id.feed_comment_list);
        pullListView.setOnPullDownListener(this);
        pullListView.setOnPullEventListener(new FeedCommentFragment$1(this));
        pullListView.setup();

        listView = pullListView.getListView();
        listView.setClipToPadding(false);
        listView.setDividerHeight(0);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setHeaderDividersEnabled(false);
        listView.setCacheColorHint(0);
        listView.setScrollingCacheEnabled(false);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        headerView = inflater.inflate(R.layout.feed_comment_list_item_header,
                null);
        // Both headers are added before setAdapter, which older Android versions require; the feed
        // header comes first and the empty text second.
        listView.addHeaderView(headerView);
        emptyText = (FeedCommentEmptyText) inflater.inflate(
                R.layout.feed_comment_empty_text, null);
        listView.addHeaderView(emptyText);
        emptyText.setVisibility(View.GONE);

        if (null != feedItem) {
            itemHolder = new FeedAdapter.FeedItemHolder();
            // initHolderViews may return a different view, which then replaces headerView for
            // later binds; the list keeps the view added above.
            headerView = FeedCommentConverter.initHolderViews(headerView, itemHolder);
            feedConverter.setLikeClickListener(new FeedCommentFragment$4(this));
            feedConverter.setCommentClickListener(new FeedCommentFragment$5(this));
            feedConverter.bindView(this.feedItem, headerView);
        }
        listView.setAdapter(commentAdapter);
        listView.setOnTouchListener(new FeedCommentFragment$2(this));

        commentPager = (CommentEditPager) rootView
                .findViewById(R.id.feed_comment_input_pager);
        commentPagerAdapter = new CommentEditAdapter();
        // Page 0 is the comment input view and page 1 the reply input view, following the order in
        // which they are added to pageViews.
        RelativeLayout view1 = (RelativeLayout) inflater.inflate(
                R.layout.feed_comment_input, null);

        commentInput = (EditText) view1
                .findViewById(R.id.feedcomment_edit_input);
        commentHint = (TextView) view1
                .findViewById(R.id.feedcomment_edit_hint_text);
        commentAnimIcon = (ImageView) view1
                .findViewById(R.id.feedcomment_edit_input_icon_anim);

        RelativeLayout view2 = (RelativeLayout) inflater.inflate(
                R.layout.feed_comment_reply_input, null);

        replyInput = (EditText) view2.findViewById(R.id.feedcomment_reply_input);
        replyHint = (TextView) view2
                .findViewById(R.id.feedcomment_reply_hint_text);
        replyAnimIcon = (ImageView) view2
                .findViewById(R.id.feedcomment_reply_input_icon_anim);

        startLoadingAnim(commentAnimIcon, commentHint);
        startLoadingAnim(replyAnimIcon, replyHint);

        pageViews.add(view1);
        pageViews.add(view2);
        commentPagerAdapter.setItems(pageViews);
        commentPager.setAdapter(commentPagerAdapter);
        commentPager.setOnPageChangeListener(new FeedCommentFragment$7(this));

        sendButton = (Button) rootView
                .findViewById(R.id.feed_comment_send_button);
        // Starts disabled, but updateInputState below then sets it from canComment until the first
        // text change.
        sendButton.setEnabled(false);
        sendTip = (TextView) rootView.findViewById(R.id.feed_comment_send_tip);
        // Runs before the overlay views are looked up, so its touch-intercept step does nothing;
        // the call at the end repeats that step with the overlay in place.
        updateInputState();

        sendButton.setOnClickListener(this);
        commentInput.addTextChangedListener(this);
        replyInput.addTextChangedListener(this);

        overlayLayout = (RelativeLayout) rootView
                .findViewById(R.id.feed_comment_tip_layout);
        tipContainer = (LinearLayout) rootView
                .findViewById(R.id.feed_comment_tip_container);
        leftOverlay = rootView.findViewById(R.id.feed_comment_left_tip);
        rightOverlay = rootView
                .findViewById(R.id.feed_comment_right_tip);

        tipButton = (TextView) rootView
                .findViewById(R.id.feed_comment_tip_button);
        tipButton.setOnClickListener(this);
        bottomLayout = (LinearLayout) rootView
                .findViewById(R.id.feed_comment_bottom_layout);
        closeButton = (TextView) rootView
                .findViewById(R.id.feed_comment_tip_close);
        closeButton.setOnClickListener(this);

        tipImage = (ImageView) rootView.findViewById(R.id.feed_comment_tip);

        // Now that the overlay exists, the touch catcher is switched on or off from canComment.
        setTouchInterceptEnabled(feedItem.canComment);
        c = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Syncs only after the detail has loaded, for a logged-in user and a feed with an inbox
        // id: a circle's feed to the circle lists ("F0"), others to Home's ("50"). A clone is
        // passed, so later edits to feedItem do not reach the manager.
        if (needsSync && feedItem != null && UserInfo.getInstance().isLogin()
                && feedItem.inboxId > 0) {
            try {
                FeedItem item = (FeedItem) feedItem.clone();
                FeedDataManager.getInstance().loadData(item.groupId > 0 ? "F0" : "50", item);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        // Unregisters only while an activity is attached; the receiver was registered in
        // onActivityCreated.
        if (getActivity() != null) {
            getActivity().unregisterReceiver(feedDeleteReceiver);
        }
        // Stops the shared sound player, as onPause and onRefresh also do.
        SoundPlayer.getInstance(AppInfo.getAppContext()).stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home icon acts as back.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        SoundPlayer.getInstance(AppInfo.getAppContext())
                .stop();
    }
}
