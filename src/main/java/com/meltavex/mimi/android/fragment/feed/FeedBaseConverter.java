/*
 * Binds feed list items to a reusable row view, choosing which subviews show and what they do from
 * the item's feedType and fromType. createView inflates the row and initHolderViews caches its
 * subviews in a holder stored as the view's tag; bindView reads that tag back, so rows must come
 * from createView or initHolderViews before binding. bindView runs the helper binders for avatar,
 * content, voice, counts and share, then places one-time hint overlays using per-instance position
 * fields together with SettingManager flags. resetPositions clears those fields and the shared
 * contentIndex. Like taps update the item at once, send a request, and hand the server result to
 * the adapter on the UI handler.
 */
package com.meltavex.mimi.android.fragment.feed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.fragment.FeedCommentFragment;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.fragment.feed.data.FeedUtils;
import com.meltavex.mimi.android.fragment.feed.voice.FeedVoiceItem;
import com.meltavex.mimi.android.fragment.feed.voice.FeedVoiceProgress;
import com.meltavex.mimi.android.fragment.feed.voice.FeedVoiceView;
import com.meltavex.mimi.android.fragment.publish.PublishFragment;
import com.meltavex.mimi.android.fragment.publish.SysFeedBgManager;
import com.meltavex.mimi.android.fragment.publish.VoicePlayerView;
import com.meltavex.mimi.android.friends.InvitedFriendActivity;
import com.meltavex.mimi.android.friends.ShareUtil;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.utils.Methods;
import com.meltavex.mimi.android.utils.ReadContactsService;
import com.meltavex.mimi.android.utils.SettingManager;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.audio.base.SoundPlayer;
import com.meltavex.mobile.android.audio.base.SoundPlayer$State;
import com.meltavex.mobile.android.img.recycling.LoadOptions;
import com.meltavex.mobile.android.img.recycling.RecyclingUtils$Scheme;
import com.meltavex.mobile.android.img.recycling.view.RoundedImageView;
import com.meltavex.mobile.android.utils.AppInfo;

// 通用动态类型的项视图
public class FeedBaseConverter implements FeedConvertType, FeedConvertable {
	/**
	 * Used for resources, inflating rows, building dialogs and starting activities and the
	 * contacts service.
	 */
	protected Context mContext;
	protected FeedAdapter adapter;
	protected FeedPopMenuHelper popMenuHelper;
	/**
	 * Pixel width read once in the constructor; it is used as both width and height when a user
	 * background is loaded, so a 1080-px-wide screen decodes a 1080x1080 image.
	 */
	private int screenWidth = 0;

	public FeedBaseConverter(Context context) {
		mContext = context;
		popMenuHelper = new FeedPopMenuHelper(mContext);
		Resources res = mContext.getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		screenWidth = metrics.widthPixels;
	}

	// 用于响应几个选择状态下，弹出不同视图
	int normalPos = -1;
	/**
	 * Each hint position field holds the list position that currently owns that hint, with -1
	 * meaning no row has claimed it; bindView claims them for rows and the nameView handler can
	 * move favPos onto an owning row.
	 */
	int favPos = -1;
	int typeOnePos = -1;
	int typeTwoPos = -1;
	int typeSevenPos = -1;
	int typeFivePos = -1;
	/**
	 * Claimed by the first row at position 3 or later whose feedType is 1 while the voice hint
	 * flag is still unset.
	 */
	int voicePos = -1;
	/**
	 * One index shared by every row this converter binds, not kept per item: the more icon
	 * advances it, and bindContent and the feedType 3 image load both read it.
	 */
	int contentIndex = 0;
	
	// master用于把界面元素装入holder集中管理
	public static View initHolderViews(View master, FeedAdapter.FeedItemHolder holder) {
		// The tag is set first because bindView gets the holder back through getTag; each cast
		// assumes the inflated layout holds that id with that view type.
		master.setTag(holder);
		holder.imageLayout = (SquareLayout) master.findViewById(R.id.image_layout);
		holder.avatarView = (RoundedImageView) master.findViewById(R.id.avatar);
		holder.timeView = (TextView) master.findViewById(R.id.times);
		holder.contentView = (TextView) master.findViewById(R.id.text_content);
		holder.videoIcon = (ImageView) master.findViewById(R.id.video_icon);
		holder.countView = (TextView) master.findViewById(R.id.count);
		holder.nicknameView = (TextView) master.findViewById(R.id.nickname);
		holder.thumbView = (ImageView) master.findViewById(R.id.thumb_icon);
		holder.mTitleView = (TextView) master.findViewById(R.id.myTitle);
		holder.picView = (ImageView) master.findViewById(R.id.mask);
		holder.commentCountView = (TextView) master.findViewById(R.id.text_info);
		holder.playIcon = (ImageView) master.findViewById(R.id.play_icon);
		holder.shareIcon = (ImageView) master.findViewById(R.id.share_icon);
		holder.actionBar = (LinearLayout) master.findViewById(R.id.info_panel);
		holder.nameView = (TextView) master.findViewById(R.id.name);
		holder.likeButton = (Button) master.findViewById(R.id.invite_friend_btn);
		holder.likeCountView = (TextView) master.findViewById(R.id.like_count);
		holder.replyView = (TextView) master.findViewById(R.id.like_reply);
		holder.replyLayout = (LinearLayout) master.findViewById(R.id.reply_layout);
		holder.replyButton = (Button) master.findViewById(R.id.reply_btn);
		holder.deleteButton = (Button) master.findViewById(R.id.delete_btn);
		holder.shareButton = (Button) master.findViewById(R.id.share_btn);
		holder.moreIcon = (ImageView) master.findViewById(R.id.image_more_button);
		holder.flagIcon = (ImageView) master.findViewById(R.id.image_flag);
		holder.voiceProgress = (FeedVoiceProgress) master.findViewById(R.id.feed_progress_bar);
		holder.voiceView = (FeedVoiceView) master.findViewById(R.id.voice_view);
		holder.footerLayout = (LinearLayout) master.findViewById(R.id.info_panel_footer);
		holder.coverView = (ImageView) master.findViewById(R.id.info_panel_cover);
		holder.dateView = (TextView) master.findViewById(R.id.info_panel_date);
		
		return master;
	}

	/**
	 * Hint overlay that points at the share icon: shows the mask and the bottom info text, hides
	 * the play icon, and anchors the action bar above the share icon. addRule changes the existing
	 * params in place, and they are skipped when null.
	 */
	private static void showHintState(FeedAdapter.FeedItemHolder holder) {
		holder.picView.setImageResource(R.drawable.feed_reply_bg);
		holder.picView.setVisibility(View.VISIBLE);
		holder.actionBar.setVisibility(View.VISIBLE);
		holder.commentCountView.setText(R.string.friends_feed_info_bottom);
		holder.playIcon.setVisibility(View.GONE);
		holder.shareIcon.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.actionBar.getLayoutParams();
		if (p != null) {
			p.addRule(RelativeLayout.ABOVE, R.id.share_icon);
		}
	}

	/**
	 * Same overlay as showHintState but with the given text and icon shown in playIcon and the
	 * share icon hidden; the ABOVE rule now names play_icon, replacing any earlier ABOVE anchor,
	 * because a RelativeLayout rule holds one anchor per verb.
	 */
	private static void showHintWithIcon(FeedAdapter.FeedItemHolder holder, int desc, int resId) {
		holder.picView.setImageResource(R.drawable.feed_reply_bg);
		holder.picView.setVisibility(View.VISIBLE);
		holder.actionBar.setVisibility(View.VISIBLE);
		holder.commentCountView.setText(desc);
		holder.playIcon.setImageResource(resId);
		holder.playIcon.setVisibility(View.VISIBLE);
		holder.shareIcon.setVisibility(View.GONE);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.actionBar.getLayoutParams();
		if (p != null) {
			p.addRule(RelativeLayout.ABOVE, R.id.play_icon);
		}
	}

	/**
	 * Shows or hides the four overlay views together; the binder uses it to clear a hint from a
	 * row.
	 */
	private static void setOverlayVisible(FeedAdapter.FeedItemHolder holder, boolean show) {
		int visibility = show ? View.VISIBLE : View.GONE;
		holder.picView.setVisibility(visibility);
		holder.playIcon.setVisibility(visibility);
		holder.shareIcon.setVisibility(visibility);
		holder.actionBar.setVisibility(visibility);
	}

	/**
	 * picView is also one of the overlay views, so call order matters: bindView calls
	 * setActionVisible(false) before showHintWithIcon, and that order leaves the mask visible
	 * under the hint.
	 */
	private static void setActionVisible(boolean show, FeedAdapter.FeedItemHolder holder) {
		int visibility = show ? View.VISIBLE : View.GONE;
		holder.footerLayout.setVisibility(visibility);
		holder.coverView.setVisibility(visibility);
		holder.picView.setVisibility(visibility);
	}

	/**
	 * replyView's visibility set here is later overridden for feedType 4 and 5 in bindView.
	 */
	private static void setButtonsVisible(FeedAdapter.FeedItemHolder holder, boolean show) {
		int visibility = show ? View.VISIBLE : View.GONE;
		holder.likeButton.setVisibility(visibility);
		holder.replyView.setVisibility(visibility);
	}

	/**
	 * 获取Drawable资源
	 * 
	 * @param drawableId
	 *            资源ID
	 */
	private Drawable getDrawableById(int drawableId) {
		return this.mContext.getResources().getDrawable(drawableId);
	}

	/**
	 * 向服务器发送点赞状态的请求
	 * 
	 * @param feedId
	 *            动态项ID
	 * @param like
	 *            是否点赞
	 */
	protected void sendLikeRequest(final long feedId, boolean like) {
		// The server's answer is posted to the UI handler before it reaches the adapter, so
		// adapter.onLikeResult runs on the thread that owns the views; the adapter is checked
		// inside the runnable because it may still be null.
		ServiceProvider.setFeedLike(like, feedId, new INetResponse() {
			@Override
			public final void onResponse(INetRequest request, JsonValue response) {
				final JsonObject obj = (JsonObject) response;
				AppInfo.getUiHandler().post(new Runnable() {
					@Override
					public void run() {
						if (adapter != null && adapter instanceof FeedAdapter) {
							adapter.onLikeResult(feedId, obj);
						}
					}
				});
			}
		});
	}

	/**
	 * 为视图设置adapter
	 * 
	 * @param adapter
	 */
	public final void setAdapter(FeedAdapter adapter) {
		// Until this is called, like results are dropped and the feedType 5 share button does
		// nothing.
		this.adapter = adapter;
	}

	public final void bindView(final FeedItem item, final View layout) {
		// Binds as position 0; because the hint logic needs position 3 or more, this overload only
		// clears overlays whenever the hint block runs.
		bindView(item, layout, 0);
	}
	
	public final void bindView(final FeedItem item, final View layout, final int position) {
		// Works only for layouts built by createView or initHolderViews, since the holder comes
		// from the view's tag.
		final FeedAdapter.FeedItemHolder holder = (FeedAdapter.FeedItemHolder) layout.getTag();

		SysFeedBgManager.getInstance();
		SysFeedBgManager.getDefaultBgRes(item.backImgSystem);
		// Single text color handed to every helper binder below.
		final int accentColor = mContext.getResources().getColor(R.color.black);
		// 绑定图片区域点击事件
		bindAvatar(item, holder);

		// 显示动态内容
		bindContent(item, holder, accentColor);

		// 显示语音动态
		bindVoice(item, holder);
		// feedType 3 rows show a title, a reply layout and a more icon; the reply button opens
		// PublishFragment, and the delete button captures imageLayout (size argument 200) and
		// starts the share activity with it.
		if (item.feedType == 3) {
			holder.mTitleView.setVisibility(View.VISIBLE);
			holder.replyLayout.setVisibility(View.VISIBLE);
			holder.moreIcon.setVisibility(View.VISIBLE);
			holder.mTitleView.setText(mContext.getResources().getString(R.string.sys_feed_edit_helper_def));
			holder.replyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					TerminalActivity.start(mContext, PublishFragment.class, null);
				}
			});
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShareUtil shareUtil = ShareUtil.getInstance();
					shareUtil.startShareActivity(mContext, item, FeedUtils.captureShareBitmap(holder.imageLayout, 200));
				}
			});
			// With zero or one content entries there is nothing to cycle to, so the icon is
			// hidden, although its listener is still attached below.
			if (item.getContentLength() <= 1) {
				holder.moreIcon.setVisibility(View.GONE);
			}
			holder.moreIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Advances the shared index and wraps it: with 3 entries, taps go 0, 1, 2,
					// then 3 is reset to 0. The new text and back image are shown straight away,
					// without a rebind.
					int sz = item.getContentLength();
					contentIndex++;
					if (contentIndex >= sz) {
						contentIndex = 0;
					}
					String content = item.getContent(contentIndex);
					String backImgUser = item.getBackImage(contentIndex);
					holder.timeView.setText(content);
					LoadOptions options = new LoadOptions();
					options.loadingResId = R.drawable.common_default_head;
					options.failResId = R.drawable.common_default_head;
					holder.avatarView.loadImage(backImgUser, options, null);
					// The shake plays on the more icon itself after each tap.
					Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
					shake.setRepeatMode(Animation.RESTART);
					holder.moreIcon.startAnimation(shake);
				}
			});
			holder.mTitleView.setTextColor(accentColor);
		} else {
			holder.mTitleView.setVisibility(View.GONE);
			holder.replyLayout.setVisibility(View.GONE);
			holder.moreIcon.setVisibility(View.GONE);
		}
		// Types 1 and 2 show item.from in contentView, with the video icon for fromType 5; in the
		// other branches only the drawable is cleared and its visibility is left as it was.
		if (item.feedType == 2 || item.feedType == 1) {
			holder.contentView.setVisibility(View.VISIBLE);
			holder.contentView.setTextColor(accentColor);
			holder.contentView.setText(item.from);
			if (item.fromType == 5) {
				holder.videoIcon.setVisibility(View.VISIBLE);
				holder.videoIcon.setImageResource(R.drawable.feed_video_icon);
			} else {
				holder.videoIcon.setImageDrawable(null);
			}
		} else {
			holder.videoIcon.setImageDrawable(null);
			holder.contentView.setVisibility(View.GONE);
		}

		// Image source by type: type 3 uses the back image at the shared contentIndex, types 4 and
		// 5 load the bundled friend icon through the drawable scheme, and other types use the
		// user's background URL or, when that is empty, the system background.
		if (item.feedType == 3) {
			LoadOptions options = new LoadOptions();
			options.loadingResId = R.drawable.common_default_head;
			options.failResId = R.drawable.common_default_head;
			String backImgUser = item.getBackImage(contentIndex);
			holder.avatarView.loadImage(backImgUser, options, null);
		}else if (item.feedType == 5) {
			LoadOptions options = new LoadOptions();
			options.loadingResId = R.drawable.common_default_head;
			options.failResId = R.drawable.common_default_head;
			holder.avatarView.loadImage(RecyclingUtils$Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.feeds_icon_friend)), options, null);
		} else if (item.feedType == 4) {
			LoadOptions options = new LoadOptions();
			options.loadingResId = R.drawable.common_default_head;
			options.failResId = R.drawable.common_default_head;
			holder.avatarView.loadImage(RecyclingUtils$Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.feeds_icon_friend)), options, null);
		} else {
			if (!TextUtils.isEmpty(item.backImgUser)) {
				LoadOptions options = new LoadOptions();
				options.loadingResId = R.drawable.common_default_head;
				options.failResId = R.drawable.common_default_head;
				// Requests a square decode at screen width for user backgrounds only.
				options.withSize(screenWidth, screenWidth);
				holder.avatarView.loadImage(item.backImgUser, options, null);
			} else {
				// For a system background, the thumbnail resource shows while loading and the full
				// resource is both the source and the failure image.
				int bgResThumb = SysFeedBgManager.getInstance().getThumbRes(item.backImgSystem);
				int bgResItem = SysFeedBgManager.getInstance().getBgRes(item.backImgSystem);
				LoadOptions options = new LoadOptions();
				options.loadingResId = bgResThumb;
				options.failResId = bgResItem;
				holder.avatarView.loadImage((RecyclingUtils$Scheme.DRAWABLE.wrap(String.valueOf(bgResItem))), options, null);
			}
		}

		// Type 4 rows turn the like button into an invite prompt: the positive button opens
		// InvitedFriendActivity and the empty negative handler just lets the dialog close.
		if (item.feedType == 4) {
			holder.likeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog dialog = new AlertDialog.Builder(mContext).setMessage(
							Methods.buildPromptHtml()).setPositiveButton(R.string.friends_header_invite_btn_txt,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									TerminalActivity.start(mContext, InvitedFriendActivity.class, null);
								}
							}).setNegativeButton(R.string.cancel_btn_str, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create();
					dialog.show();
				}
			});
			setButtonsVisible(holder, true);
		} else {
			setButtonsVisible(holder, false);
		}

		// For type 4 the count shows item.leftFriend and for type 5 it is blank; both show the
		// first content entry in replyView, which overrides the setButtonsVisible(false) applied
		// to type 5 above.
		if (item.feedType == 4 || item.feedType == 5) {
			holder.likeCountView.setVisibility(View.VISIBLE);
			holder.replyView.setVisibility(View.VISIBLE);
			if (item.feedType == 4) {
				holder.likeCountView.setText(String.valueOf(item.leftFriend));
			} else {
				holder.likeCountView.setText("");
			}
			holder.likeCountView.setBackgroundResource(R.drawable.btn_about_more_bg);
			// The isEmpty check guards contents[0]; when it is empty, replyView keeps whatever
			// text the recycled row had.
			if (!item.isEmpty()) {
				holder.replyView.setText(item.contents[0]);
			}
		} else {
			holder.replyView.setVisibility(View.GONE);
			holder.likeCountView.setVisibility(View.GONE);
		}

		// Type 5 share taps mark the upload start, show an upload message on the adapter and start
		// ReadContactsService with FROM and FEED_ITEM extras; nothing happens while no adapter is
		// set.
		if (item.feedType == 5) {
			holder.shareButton.setVisibility(View.VISIBLE);
			holder.flagIcon.setVisibility(View.VISIBLE);
			holder.shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (adapter != null) {
						FeedAdapter feedAdapter = adapter;
						FeedUtils.getInstance();
						FeedUtils.markUploadStart();
						feedAdapter.showUploadProgress("\u6b63\u5728\u4e0a\u4f20,\u8bf7\u7a0d\u540e");
						// 启动读取通讯录的服务
						Intent intent = new Intent(mContext, ReadContactsService.class);
						intent.putExtra("FROM", "FROM_FEED");
						intent.putExtra("FEED_ITEM", "FEED_ITEM");
						mContext.startService(intent);
					}
				}
			});
		} else {
			// Hiding picView here is not final: the hint logic below can show it again for hint
			// rows.
			holder.picView.setVisibility(View.GONE);
			holder.shareButton.setVisibility(View.GONE);
			holder.flagIcon.setVisibility(View.GONE);
		}

		// 显示评论数目
		bindShareCount(item, holder, accentColor);

		// 显示赞数目和分享按钮
		bindLikeCount(item, holder, accentColor);
		// The hint block below runs only when no update is required and the view mode is not 2;
		// otherwise overlay visibility is left as the earlier steps set it.
		bindShareButton(item, holder);

		if (!UserInfo.getInstance().isUpdateRequired() && getViewMode() != 2) {
			// Hints apply only to feedType 0 to 2 and never to the first three positions, so a row
			// at position 2 just has its overlay and action views hidden.
			if (item.feedType >= 0 && item.feedType <= 2) {
				if (!(position < 3)) {
					// Tapping the date on the row that owns the voice hint, for a non-type-2 item,
					// records the voice hint as shown and updates the action views.
					holder.dateView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							boolean isCompatible = item.feedType == 2;
							if (position == voicePos && !SettingManager.getInstance().isVoiceHintShown() && !isCompatible) {
								SettingManager.getInstance().setVoiceHintShown(true);
								if (voicePos > 0 || SettingManager.getInstance().isVoiceHintShown()) {
									setActionVisible(false, holder);
								} else {
									voicePos = voicePos;
									setActionVisible(true, holder);
								}
							}
						}
					});
					// Tapping the name on a hint row records that hint as shown. For the normal,
					// type-one and type-five hints, if the fav hint is unplaced and unshown it
					// moves to this row and shows next. Example: normalPos is 5, favPos -1, first
					// tap sets the normal flag, favPos becomes 5 and showHintState runs; a second
					// tap falls through to the favPos branch, sets the fav flag and clears the
					// overlay.
					holder.nameView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (position == normalPos && !SettingManager.getInstance().isNormalHintShown()) {
								SettingManager.getInstance().setNormalHintShown(true);
								if (favPos > 0 || SettingManager.getInstance().isFavHintShown()) {
									setOverlayVisible(holder, false);
								} else {
									favPos = normalPos;
									showHintState(holder);
								}
							} else if (position == typeOnePos && !SettingManager.getInstance().isTypeOneHintShown()) {
								SettingManager.getInstance().setTypeOneHintShown(true);
								if (favPos > 0 || SettingManager.getInstance().isFavHintShown()) {
									setOverlayVisible(holder, false);
								} else {
									favPos = typeOnePos;
									showHintState(holder);
								}
							} else if (position == typeFivePos && !SettingManager.getInstance().isTypeFiveHintShown()) {
								SettingManager.getInstance().setTypeFiveHintShown(true);
								if (favPos > 0 || SettingManager.getInstance().isFavHintShown()) {
									setOverlayVisible(holder, false);
								} else {
									favPos = typeFivePos;
									showHintState(holder);
								}
							} else if (position == favPos && !SettingManager.getInstance().isFavHintShown()) {
								SettingManager.getInstance().setFavHintShown(true);
								setOverlayVisible(holder, false);
							} else if (position == typeTwoPos && !SettingManager.getInstance().isTypeTwoHintShown()) {
								SettingManager.getInstance().setTypeTwoHintShown(true);
								setOverlayVisible(holder, false);
							} else if (position == typeSevenPos && !SettingManager.getInstance().isTypeSevenHintShown()) {
								SettingManager.getInstance().setTypeSevenHintShown(true);
								setOverlayVisible(holder, false);
							}
						}
					});
					int fromType = item.fromType;
					// At most one hint is claimed per bind, by the first branch that matches in
					// the order voice, type five, normal, one, two, seven. The voice hint tests
					// feedType 1 and the rest test fromType. Example: row 4 with feedType 1 and no
					// voicePos becomes voicePos = 4.
					if (!SettingManager.getInstance().isVoiceHintShown() && voicePos < 0 && item.feedType == 1) {
						voicePos = position;
						setOverlayVisible(holder, false);
						setActionVisible(true, holder);
					} else if (!SettingManager.getInstance().isTypeFiveHintShown() && typeFivePos < 0 && fromType == 5) {
						typeFivePos = position;
						setActionVisible(false, holder);
						showHintWithIcon(holder, R.string.friends_feed_info_embed, R.drawable.app_support_btn);
					} else if (!SettingManager.getInstance().isNormalHintShown() && normalPos < 0
							&& (fromType == 0 || fromType == 3 || fromType == 4)) {
						normalPos = position;
						setActionVisible(false, holder);
						showHintWithIcon(holder, R.string.friends_feed_info_text, R.drawable.fav_btn);
					} else if (!SettingManager.getInstance().isTypeOneHintShown() && typeOnePos < 0 && fromType == 1) {
						typeOnePos = position;
						setActionVisible(false, holder);
						showHintWithIcon(holder, R.string.friends_feed_info_photo, R.drawable.feed_focus_icon);
					} else if (!SettingManager.getInstance().isTypeTwoHintShown() && typeTwoPos < 0 && fromType == 2) {
						typeTwoPos = position;
						setActionVisible(false, holder);
						showHintWithIcon(holder, R.string.friends_feed_info_video, R.drawable.feed_info_video_icon);
					} else if (!SettingManager.getInstance().isTypeSevenHintShown() && typeSevenPos < 0 && fromType == 7) {
						typeSevenPos = position;
						setActionVisible(false, holder);
						showHintWithIcon(holder, R.string.friends_feed_info_audio, R.drawable.feed_voice_icon);
					} else {
						// No new hint was claimed, so a row that already owns a pending hint
						// redraws it; this keeps a hint on screen when its row is scrolled away
						// and rebound. Example: normalPos is 5 and its flag is unset, so row 5
						// shows the text hint again. Rows owning none have the overlay cleared.
						if (voicePos == position && !SettingManager.getInstance().isVoiceHintShown()) {
							setOverlayVisible(holder, false);
							setActionVisible(true, holder);
						} else if (normalPos == position && !SettingManager.getInstance().isNormalHintShown()) {
							setActionVisible(false, holder);
							showHintWithIcon(holder, R.string.friends_feed_info_text, R.drawable.fav_btn);
						} else if (typeOnePos == position && !SettingManager.getInstance().isTypeOneHintShown()) {
							setActionVisible(false, holder);
							showHintWithIcon(holder, R.string.friends_feed_info_photo, R.drawable.feed_focus_icon);
						} else if (typeTwoPos == position && !SettingManager.getInstance().isTypeTwoHintShown()) {
							setActionVisible(false, holder);
							showHintWithIcon(holder, R.string.friends_feed_info_video, R.drawable.feed_info_video_icon);
						} else if (typeSevenPos == position && !SettingManager.getInstance().isTypeSevenHintShown()) {
							setActionVisible(false, holder);
							showHintWithIcon(holder, R.string.friends_feed_info_audio, R.drawable.feed_voice_icon);
						} else if (typeFivePos == position && !SettingManager.getInstance().isTypeFiveHintShown()) {
							setActionVisible(false, holder);
							showHintWithIcon(holder, R.string.friends_feed_info_embed, R.drawable.app_support_btn);
						} else if (favPos == position && !SettingManager.getInstance().isFavHintShown()) {
							setActionVisible(false, holder);
							showHintState(holder);
						} else {
							setOverlayVisible(holder, false);
							setActionVisible(false, holder);
						}
					}
				} else {
					// Rows in the first three positions never carry hints, so the overlay and
					// action views are cleared.
					setOverlayVisible(holder, false);
					setActionVisible(false, holder);
				}
			} else {
				setOverlayVisible(holder, false);
				setActionVisible(false, holder);
			}
		}
	}

	/**
	 * 为动态图片区域绑定点击事件，打开评论页
	 * 
	 * @param item
	 *            动态项
	 * @param holder
	 *            Box项视图的Holder
	 */
	protected void bindAvatar(final FeedItem item, final FeedAdapter.FeedItemHolder holder) {
		// In view mode 2 no listener is attached. Otherwise a tap opens the comment page only for
		// types 1 and 2, and other positive types do nothing.
		if (getViewMode() != 2) {
			holder.imageLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.feedType > 0) {
						// 调起动态评论
						Bundle bundle = new Bundle();
						// The comment page receives the parcelled item under feedItem and from set
						// to 1.
						bundle.putParcelable("feedItem", item);
						bundle.putInt("from", 1);
						switch (item.feedType) {
						case 1:// 语音
						case 2:
							TerminalActivity.start(mContext, FeedCommentFragment.class, bundle);
							break;
						}
					}
				}
			});
		}
	}

	/**
	 * 显示动态内容
	 * 
	 * @param item
	 *            动态项
	 * @param holder
	 *            Box项视图的Holder
	 * @param accentColor
	 *            内容文本颜色
	 */
	protected void bindContent(final FeedItem item, FeedAdapter.FeedItemHolder holder, int accentColor) {
		// Text is hidden for types 4, 5 and anything at or below 0. Type 3 reads the entry at the
		// shared contentIndex, type 2 gets 10 lines and the rest 7, and type 1 shows an empty
		// visible text because its content plays as voice.
		final int feedType = item.feedType;
		if (feedType == 4
				|| feedType == 5
				|| feedType <= 0) {
			holder.timeView.setVisibility(View.GONE);
		} else {
			// 文本内容布局设置
			String content = item.getContent(0);
			if (feedType == 3) {
				content = item.getContent(contentIndex);
			}
			if (feedType != 2) {
				holder.timeView.setMaxLines(7);
			} else {
				holder.timeView.setMaxLines(10);
			}
			holder.timeView.setText(feedType == 1 ? "" : content);
			holder.timeView.setTextColor(accentColor);
			holder.timeView.setVisibility(View.VISIBLE);
		}
	}

	public int getViewMode() {
		// The base mode is 1; an override returning 2 turns off the image and comment click
		// handlers and skips the hint block.
		return 1;
	}
	
	public final View createView() {
		FeedAdapter.FeedItemHolder holder = new FeedAdapter.FeedItemHolder();
		// The holder is attached by initHolderViews, which is what lets bindView find it later
		// through the tag.
		View v = LayoutInflater.from(mContext).inflate(R.layout.box_item_feed_view, null);
		initHolderViews(v, holder);
		return v;
	}

	/**
	 * Sets every hint position back to unclaimed and contentIndex to 0, so the next binds assign
	 * hints afresh; the positions are cleared nowhere else.
	 */
	public final void resetPositions() {
		normalPos = -1;
		favPos = -1;
		typeOnePos = -1;
		typeTwoPos = -1;
		typeSevenPos = -1;
		typeFivePos = -1;
		voicePos = -1;
		contentIndex = 0;
	}

	protected void bindVoice(final FeedItem item, final FeedAdapter.FeedItemHolder holder) {
		// Only type 1 rows show the voice progress and player; other types hide both.
		if (item.feedType != 1) {
			holder.voiceProgress.setVisibility(View.GONE);
			holder.voiceView.setVisibility(View.GONE);
		} else {
			final long feedId = item.feedId;

			// 复用已创建的语音项
			if (item.voiceItem == null) {
				// The voice item is created once per FeedItem and kept on it, so playback data
				// such as remaining survives rebinding.
				item.voiceItem = new FeedVoiceItem(feedId, item.voiceUrl, item.voiceLength);
			}

			// 先移除旧的观察者再重新绑定
			FeedVoiceItem voiceItem = item.voiceItem;
			// removeObserver is called on the item being bound, not on the item the recycled view
			// followed before.
			voiceItem.removeObserver(holder.voiceView);
			holder.voiceView.setSubjectHash(voiceItem.hashCode());

			voiceItem.setObserver(holder.voiceView);
			holder.voiceView.setDuration(voiceItem.duration);

			SoundPlayer player = SoundPlayer.getInstance(AppInfo.getAppContext());

			// The player matches the current clip by the feed id as a string. PLAYING and
			// SUSPENDED map to PLAYING and PAUSE with the remaining time, LOADING maps to LOADING,
			// and any other state, or another clip being current, shows INIT.
			if (player.isCurrent(String.valueOf(feedId))) {
				SoundPlayer$State state = player.getState();
				if (state == SoundPlayer$State.PLAYING) {
					holder.voiceView.setState(VoicePlayerView.PlayState.PLAYING, voiceItem.remaining);
				} else if (state == SoundPlayer$State.SUSPENDED) {
					holder.voiceView.setState(VoicePlayerView.PlayState.PAUSE, voiceItem.remaining);
				} else if (state == SoundPlayer$State.LOADING) {
					holder.voiceView.setState(VoicePlayerView.PlayState.LOADING);
				} else {
					holder.voiceView.setState(VoicePlayerView.PlayState.INIT);
				}
			} else {
				holder.voiceView.setState(VoicePlayerView.PlayState.INIT);
			}

			holder.voiceView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundPlayer player = SoundPlayer.getInstance(AppInfo.getAppContext());
					// Tapping while this clip is still loading stops it; any other tap turns on
					// auto resume and plays through the same voice item bound above.
					if (player.isCurrent(String.valueOf(feedId)) && player.getState() == SoundPlayer$State.LOADING) {
						FeedVoiceItem.stop();
					} else {
						player.setAutoResume(true);
						item.voiceItem.play();
					}
				}
			});

			holder.voiceProgress.setVisibility(View.VISIBLE);
			holder.voiceView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示动态评论数目
	 * 
	 * @param item
	 *            动态项
	 * @param holder
	 *            Box项视图的Holder
	 * @param accentColor
	 *            数目文本颜色
	 */
	protected void bindShareCount(final FeedItem item, final FeedAdapter.FeedItemHolder holder, int accentColor) {
		// Types 1 and 2 show the formatted comment count with the comment icon on the left, and
		// outside view mode 2 a tap opens the comment page.
		if (item.feedType == 1 || item.feedType == 2) {
			holder.countView.setVisibility(View.VISIBLE);
			holder.countView.setText(Methods.formatCount(item.commentCount, 1));

			// 替换评论图标
			Drawable d = mContext.getResources().getDrawable(R.drawable.menulist_icon_comment);
			holder.countView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			holder.countView.setTextColor(accentColor);
			if (getViewMode() != 2) {
				holder.countView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Bundle bundle = new Bundle();
						bundle.putParcelable("feedItem", item);
						bundle.putInt("from", 1);
						// Unlike the image tap, this one passes KBPOP true.
						bundle.putBoolean("KBPOP", true);
						TerminalActivity.start(mContext, FeedCommentFragment.class, bundle);
					}
				});
			}
		} else {
			holder.countView.setVisibility(View.GONE);
		}
	}

	/**
	 * 切换喜欢状态（喜欢或不喜欢）
	 * 
	 * @param item
	 * @param holder
	 */
	public final void toggleLike(FeedItem item, FeedAdapter.FeedItemHolder holder) {
		// Optimistic toggle: the icon and count follow the old liked value before it flips. The
		// count must change before liked is inverted, or the sign would reverse. Example: liked
		// false with count 9 shows the like icon and 10, sets liked true and sends like=true. The
		// server reply goes to adapter.onLikeResult.
		boolean liked = item.liked;
		Drawable d = getDrawableById(liked ? R.drawable.ctl_like_unlike : R.drawable.ctl_like_like);
		holder.nicknameView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
		item.likeCount += item.liked ? -1 : 1;
		item.liked = !liked;
		holder.nicknameView.setText(Methods.formatCount(item.likeCount, 1));
		sendLikeRequest(item.feedId, item.liked);
	}

	/**
	 * 显示动态喜欢数目
	 * 
	 * @param item
	 *            动态项
	 * @param holder
	 *            Box项视图的Holder
	 * @param accentColor
	 *            数目文本颜色
	 */
	public void bindLikeCount(final FeedItem item, final FeedAdapter.FeedItemHolder holder, int accentColor) {
		// The icon follows the current liked state. A tap asks for the required update when one is
		// pending and otherwise toggles the like.
		if (item.feedType == 1 || item.feedType == 2) {
			holder.nicknameView.setVisibility(View.VISIBLE);
			holder.nicknameView.setText(Methods.formatCount(item.likeCount, 1));
			int drawableId = item.liked ? R.drawable.ctl_like_like : R.drawable.ctl_like_unlike;
			Drawable d = getDrawableById(drawableId);
			holder.nicknameView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			holder.nicknameView.setTextColor(accentColor);
			holder.nicknameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 检查能否调用此接口
					if (UserInfo.getInstance().isUpdateRequired()) {
						UserInfo.getInstance().promptRequiredUpdate(mContext);
					} else {
						toggleLike(item, holder);
					}
				}
			});
		} else {
			holder.nicknameView.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示动态分享图标
	 * 
	 * @param item
	 *            动态项
	 * @param holder
	 *            Box项视图的Holder
	 */
	protected void bindShareButton(final FeedItem item, final FeedAdapter.FeedItemHolder holder) {
		// Types 1 and 2 show a share icon that captures imageLayout at size argument 200 and
		// starts sharing, unless an update is required. The null check is there because the
		// capture can return no bitmap.
		if (item.feedType == 1 || item.feedType == 2) {
			holder.thumbView.setVisibility(View.VISIBLE);
			holder.thumbView.setImageResource(R.drawable.ctl_share);
			holder.thumbView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 检查能否调用此接口
					if (UserInfo.getInstance().isUpdateRequired()) {
						UserInfo.getInstance().promptRequiredUpdate(mContext);
					} else {
						SquareLayout layout = holder.imageLayout;
						Bitmap bitmap = FeedUtils.captureShareBitmap(layout, 200);
						ShareUtil shareUtil = ShareUtil.getInstance();
						shareUtil.startShareActivity(mContext, item, bitmap);
						if (bitmap != null) {
							bitmap.recycle();
						}
					}
				}
			});
		} else {
			holder.thumbView.setVisibility(View.GONE);
		}
	}
}
