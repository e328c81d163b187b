/*
 * Shows a share panel over a background image the caller passes in, and sends a feed item (or a
 * generic app link when none is passed) to WeChat, Weibo, QQ, Qzone, an in-app invite screen, or
 * the app's own feed-image service. onCreate reads the intent extras, loads the share image bytes
 * from local storage, and styles each button according to which clients are installed. onClick
 * then routes each button by view id to ShareUtil, the Weibo flow or ServiceProvider, and most
 * branches close the activity once the request is handed off. Weibo goes through the installed
 * client when weiboShareApi.ho() returns true; otherwise it posts through StatusesAPI with a
 * stored token or one obtained by authorization, and this activity receives every callback. title,
 * description, thumbnail and shareUrl are shared state: the Weibo click branch writes them and
 * shareToWeibo reads them.
 */
package com.meltavex.mimi.android.friends;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.activity.base.BaseActivity;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.fragment.publish.SysFeedBgManager;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.utils.ImageUtil;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.utils.AppInfo;
import com.meltavex.mobile.android.utils.AppMethods;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.exception.WeiboHttpException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * Acts as its own Weibo response handler, auth listener and request listener, so each Weibo
 * callback runs on this instance and can use its dialog and fields.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener,
		IWeiboHandler.Response, WeiboAuthListener, RequestListener {

	/**
	 * Always this activity. It is kept so callbacks can show toasts and cast it to Activity for
	 * the close transition.
	 */
	private Context context;

	private LinearLayout layoutBackground;
	private BitmapDrawable backgroundDrawable;
	private LinearLayout layoutContent;

	private Button buttonInviteFriends;
	private Button buttonWeibo;
	private Button buttonWeChatSession;
	private Button buttonWeChatTimeline;
	private Button buttonxApiSession;
	private Button buttonxApiTimeline;
	private Button buttonQQ;
	private Button buttonQzone;

	private Button buttonSend;
	private Button buttonInvite;

	// 微信分享
	private IWXAPI wxApi;
	// 微信好友是否安装
	private boolean wxAppInstalled;
	// 朋友圈是否支持
	private boolean wxTimelineSupported;

	// 微博分享
	private IWeiboShareAPI weiboShareApi;
	/**
	 * Rebuilt with the current token on each web-path post.
	 */
	private StatusesAPI statusesApi;

	private Oauth2AccessToken accessToken;
	private WeiboAuth weiboAuth;
	/**
	 * Package-visible and replaced on each Weibo or confirm click. Callbacks dismiss whichever
	 * instance the field holds when they run.
	 */
	ProgressDialog progressDialog;

	// 微博分享标题描述缩略图
	private String title;
	private String description;
	private Bitmap thumbnail;
	/**
	 * These four are written only in the Weibo branch of onClick and read by shareToWeibo, so they
	 * stay null until that branch has run.
	 */
	private String shareUrl;

	private Intent intent;
	private Bitmap backgroundBitmap;
	private FeedItem feedItem;
	private Bitmap shareBitmap;
	/**
	 * Bytes of the saved share image, loaded in onCreate only when the bitmap2 extra is present.
	 * The confirm button sends nothing while this is null or empty.
	 */
	private byte[] shareImageBytes;

	// QQ分享
	private QQAuth qqAuth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The no-title feature has to be requested before any content is added, which is why this
		// comes ahead of setContentView.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_layout);

		context = this;
		intent = getIntent();
		layoutBackground = (LinearLayout) this.findViewById(R.id.layout_back);
		layoutContent = (LinearLayout) this.findViewById(R.id.layout_content);

		// The bitmap extra is the backdrop, item is the feed to share and bitmap2 is the picture
		// to share. item may be null, and the Weibo branch then falls back to a download link.
		backgroundBitmap = intent.getParcelableExtra("bitmap");
		feedItem = intent.getParcelableExtra("item");
		shareBitmap = intent.getParcelableExtra("bitmap2");

		// Both branches end by decoding the same feed_share.jpg path in the share storage
		// directory. The else branch first writes shareBitmap through ShareUtil.saveBitmap under
		// the name feed_share.
		if (shareBitmap != null) {
			// 判断是否已经有缓存，有的话就直接读取
			if (isShareImageCached()) {
				String bdPath = AppMethods.getStorageDir("share");
				shareImageBytes = ImageUtil.bitmapToBytes(ImageUtil
						.decodeFile(bdPath + "/feed_share.jpg"));
			}
			// 没有的话就先保存到本地，再读取
			else {
				// 先保存到本地
				ShareUtil.getInstance().saveBitmap(shareBitmap, "feed_share");
				String bdPath = AppMethods.getStorageDir("share");
				shareImageBytes = ImageUtil.bitmapToBytes(ImageUtil
						.decodeFile(bdPath + "/feed_share.jpg"));
			}
		}

		// 如果android系统版本高于API 11
		if (android.os.Build.VERSION.SDK_INT > 11) {
			// The caller's bitmap becomes the backdrop, with the content panel tinted share_bg,
			// only when the API level is strictly greater than 11. Lower levels ignore the bitmap
			// and use the plain share_bg_ex colour.
			if (backgroundBitmap != null) {
				backgroundDrawable = new BitmapDrawable(context.getResources(),
						backgroundBitmap);
				layoutBackground.setBackgroundDrawable(backgroundDrawable);
				layoutContent.setBackgroundColor(this.getResources().getColor(
						R.color.share_bg));
			}
		} else {
			layoutBackground.setBackgroundColor(this.getResources().getColor(
					R.color.share_bg_ex));
		}

		// 初始化分享按钮
		buttonWeChatSession = (Button) this
				.findViewById(R.id.button_wxApi_session);
		buttonxApiTimeline = (Button) this
				.findViewById(R.id.button_wxApi_timeline);
		buttonWeChatTimeline = (Button) this
				.findViewById(R.id.button_weixin_timeline);
		buttonxApiSession = (Button) this
				.findViewById(R.id.button_weixin_session);
		buttonWeibo = (Button) this.findViewById(R.id.button_weibo);
		buttonInviteFriends = (Button) this.findViewById(R.id.button_invite_friends);
		buttonQQ = (Button) this.findViewById(R.id.button_qq);
		buttonQzone = (Button) this.findViewById(R.id.button_qzone);

		buttonInvite = (Button) this.findViewById(R.id.button_invite);
		buttonSend = (Button) this.findViewById(R.id.button_confirm);

		// All ten buttons share this activity as their listener, and onClick tells them apart by
		// view id.
		buttonWeChatSession.setOnClickListener(this);
		buttonxApiTimeline.setOnClickListener(this);
		buttonWeChatTimeline.setOnClickListener(this);
		buttonxApiSession.setOnClickListener(this);
		buttonWeibo.setOnClickListener(this);
		buttonInviteFriends.setOnClickListener(this);
		buttonQQ.setOnClickListener(this);
		buttonQzone.setOnClickListener(this);

		buttonInvite.setOnClickListener(this);
		buttonSend.setOnClickListener(this);

		// 加载
		progressDialog = new ProgressDialog(context);
		// Cancelable, so a back press hides the spinner. The Weibo and confirm branches later
		// replace this instance with a fresh one.
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);

		// 设置发送按钮是否可用
		if (UserInfo.getInstance().isShareSendEnabled()) {
			// The unavailable state only swaps the background and clears clickability;
			// setEnabled(false) is never called.
			buttonSend.setBackgroundResource(R.drawable.confirm_button_2_shape);
			buttonSend.setEnabled(true);
		} else {
			buttonSend.setBackgroundResource(R.drawable.share_button_chat_bg);
			buttonSend.setClickable(false);
		}

		// 分享到微信
		wxApi = WXAPIFactory.b(context, ShareUtil.APP_ID, false);
		wxApi.bw(ShareUtil.APP_ID);
		// 判断微信好友和微信朋友圈是否支持
		wxAppInstalled = wxApi.iJ();
		// wxTimelineSupported starts false and is set true only here, when the value returned by
		// iK() is at least the fixed threshold.
		if (wxApi.iK() >= 553779201) {
			wxTimelineSupported = true;
		}
		// Greying these out changes only the background and focusability, so clicks still arrive.
		// onClick re-checks wxAppInstalled and wxTimelineSupported for these same two buttons.
		if (wxAppInstalled) {
			buttonxApiSession.setBackgroundResource(R.drawable.share_wxapi_session_bg);
			buttonxApiTimeline.setBackgroundResource(R.drawable.share_wxapi_timeline_bg);
			buttonxApiSession.setFocusable(true);
			buttonxApiTimeline.setFocusable(true);
		} else {
			buttonxApiSession.setBackgroundResource(R.drawable.share_wxapi_session_bg_disable);
			buttonxApiTimeline.setBackgroundResource(R.drawable.share_wxapi_timeline_bg_disable);
			buttonxApiSession.setFocusable(false);
			buttonxApiTimeline.setFocusable(false);
		}
		// This runs after the install check, so the support flag decides the timeline button's
		// look. For example, installed=false with supported=true still shows the enabled timeline
		// image.
		if (!wxTimelineSupported) {
			buttonxApiTimeline.setBackgroundResource(R.drawable.share_wxapi_timeline_bg_disable);
			buttonxApiTimeline.setFocusable(false);
		} else {
			buttonxApiTimeline.setBackgroundResource(R.drawable.share_wxapi_timeline_bg);
			buttonxApiTimeline.setFocusable(true);
		}

		// 分享到微博
		weiboShareApi = WeiboShareSDK.g(context, ShareUtil.weiboAppKey);
		if (weiboShareApi.ho()) {
			weiboShareApi.hp();
		}

		// The Weibo click branch builds the same redirect URL and scope list again, so a change
		// here should be mirrored there.
		weiboAuth = new WeiboAuth(this, ShareUtil.weiboAppKey, "http://www.sina.com",
				"email,direct_messages_read,direct_messages_write,"
						+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
						+ "follow_app_official_microblog," + "invitation_write");

		// 分享到QQ
		qqAuth = QQAuth.c(ShareUtil.qqAppId,
				this.getApplicationContext());

		// QQ and Qzone are toggled together from a single package check. Unlike the WeChat
		// buttons, their clickability is actually switched off.
		if (!InvitedFriendActivity.isAppInstalled("com.tencent.mobileqq", this)) {
			buttonQQ.setBackgroundResource(R.drawable.share_qq_bg_disable);
			buttonQzone.setBackgroundResource(R.drawable.share_qzone_bg_disable);
			buttonQQ.setClickable(false);
			buttonQzone.setClickable(false);
		} else {
			buttonQQ.setBackgroundResource(R.drawable.share_qq_bg);
			buttonQzone.setBackgroundResource(R.drawable.share_qzone_bg);
			buttonQQ.setClickable(true);
			buttonQzone.setClickable(true);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Hands the incoming intent to the Weibo share API, passing this activity as the
		// IWeiboHandler.Response.
		super.onNewIntent(intent);

		// 从微博返回
		weiboShareApi.a(intent, this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press closes the page, using the close animation for both
		// enter and exit. Repeated events fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {

				this.finish();
				((Activity) context).overridePendingTransition(
						R.anim.share_result_page_close_enter,
						R.anim.share_result_page_close_enter);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The shared static flag in ShareUtil is cleared on every pause, including the pause
		// caused by switching to another app to share.
		ShareUtil.wxSent = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the backdrop bitmap is recycled here. The shareBitmap extra is left as it is.
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void a(WeiboException weiboException) {
		progressDialog.dismiss();
		// An HTTP error clears the stored token and calls weiboAuth.a(this) again, the same call
		// onClick makes when no usable token is stored. Any other exception only shows a failure
		// toast.
		if (weiboException instanceof WeiboHttpException) {
			AccessTokenKeeper.clearAccessToken(context);
			weiboAuth.a(this);
		} else {
            Toast.makeText(context, "分享失败,稍后再试", Toast.LENGTH_LONG).show();
        }
	}

	/**
	 * 微博授权回调
	 */
	@SuppressLint("NewApi")
	@Override
	public void a(Bundle values) {
		// The token built from the bundle is used to post first and saved afterwards. When hq()
		// returns false, the code value is read and nothing else happens, so no dialog appears.
		accessToken = Oauth2AccessToken.f(values);
		if (accessToken.hq()) {
			progressDialog.setMessage("正在分享");
			progressDialog.show();
			shareToWeibo(accessToken);
			AccessTokenKeeper.saveAccessToken(context, accessToken);
		} else {
			String code = values.getString("code", "");
		}
	}

	private void shareToWeibo(Oauth2AccessToken accesstoken) {
		// Posts title:description shareUrl together with the thumbnail; for example, title T,
		// description D and URL U give the text "T:D U". The result is delivered to this activity.
		statusesApi = new StatusesAPI(accesstoken);
		// 第一个参数是微博内容，第二个参数是图片，最后一个是回调
		statusesApi.uploadStatus(title + ":" + description + " " + shareUrl,
				thumbnail, null, null, this);
	}

	private static boolean isShareImageCached() {
		boolean result = false;
		try {
			// Checks for a file in the share storage directory. Any exception thrown while
			// building the path or testing it counts as not cached.
			File saveFile = new File(AppMethods.getStorageDir("share")
					+ "/feed_shar.jpg");
			result = saveFile.exists();
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	
	/**
	 * 以下是微博回调
	 */

	@Override
	public void onCancel() {
		// Cancelling the Weibo flow closes the share page.
		this.finish();
	}

	// 微博客户端分享的回调
	@Override
	public void a(BaseResponse resp) {
		// Code 0 shows success, codes 1 and 2 both show failure, and any other code shows nothing.
		// The page closes in every case.
		switch (resp.CA) {
		case 0:
			Toast.makeText(context, "成功", Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(context, "失败", Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(context, "失败", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
		this.finish();
	}

	@Override
	public void bE() {
		// 分享成功，关闭页面并清理分享缓存
		this.finish();
		progressDialog.dismiss();

		// Deletes the whole share storage directory, so the next share that carries a bitmap saves
		// it again through ShareUtil.saveBitmap.
		ShareUtil.deleteDirectory(AppMethods.getStorageDir("share"));
		Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {
		// Every sharing branch first calls AppMethods.isNetworkAvailable and, when offline, only
		// shows a toast and leaves the page open. The two invite branches check only whether an
		// update is required.
		switch (v.getId()) {
		// 分享按钮
		case R.id.button_weixin_session:
			// Of the four WeChat buttons, only button_weixin_session and button_wxApi_timeline
			// check the install and support flags. Both call shareViaWeixin, with false and true
			// respectively as the second argument.
			if (wxAppInstalled) {
				if (!AppMethods.isNetworkAvailable()) {
					AppMethods.showToast(R.string.share_network_no_conn);
				} else {

					// 分享到微信好友
					ShareUtil.getInstance().shareViaWeixin(this, false, wxApi,
							feedItem, shareBitmap);
					this.finish();
				}
			}
			break;
		case R.id.button_wxApi_timeline:
			if (wxAppInstalled && wxTimelineSupported) {
				if (!AppMethods.isNetworkAvailable()) {
					AppMethods.showToast(R.string.share_network_no_conn);
				} else {
					// 分享到微信的朋友圈
					ShareUtil.getInstance().shareViaWeixin(this, true, wxApi,
							feedItem, shareBitmap);
					this.finish();
				}
			}
			break;
		// This button and button_weixin_timeline go straight to shareFeed without any install
		// checks, passing false and true respectively as the second argument.
		case R.id.button_wxApi_session: {
			if (!AppMethods.isNetworkAvailable()) {
				AppMethods.showToast(R.string.share_network_no_conn);
			} else {

				ShareUtil.getInstance().shareFeed(this, false,
						feedItem, shareBitmap, true);
				this.finish();
			}
		}
			break;
		case R.id.button_weixin_timeline: {
			if (!AppMethods.isNetworkAvailable()) {
				AppMethods.showToast(R.string.share_network_no_conn);
			} else {

				ShareUtil.getInstance().shareFeed(this, true,
						feedItem, shareBitmap, true);
				this.finish();
			}
		}
			break;
		case R.id.button_weibo: {
			if (!AppMethods.isNetworkAvailable()) {
				AppMethods.showToast(R.string.share_network_no_conn);
			} else {

				// The dialog and both Weibo objects are rebuilt against this activity on every
				// click, replacing the instances created in onCreate.
				context = this;

				progressDialog = new ProgressDialog(this);
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(true);

				// 创建微博分享接口
				weiboShareApi = WeiboShareSDK.g(this,
						ShareUtil.weiboAppKey);
				if (weiboShareApi.ho()) {
					weiboShareApi.hp();
				}

				weiboAuth = new WeiboAuth(this, ShareUtil.weiboAppKey,
						"http://www.sina.com",
						"email,direct_messages_read,direct_messages_write,"
								+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
								+ "follow_app_official_microblog,"
								+ "invitation_write");
				// 设置分享内容
				if (feedItem != null) {
					// With a feed item, the link carries its feedId; for example, feedId 42 gives
					// ...feed_id=42&isphone=1&refer=outshare_weibo. Feed type 1 uses a fixed
					// description, and every other type uses the item's content at index 0.
					shareUrl = "http://share.example/outshare/feed?feed_id="
							+ feedItem.feedId
							+ "&isphone=1&refer=outshare_weibo";
					if (feedItem.feedType == 1) {
						title = getResources()
								.getString(R.string.share_bibi_title);
						description = getResources().getString(
								R.string.share_feed_bibi_title);
					} else {
						title = getResources()
								.getString(R.string.share_bibi_title);
						description = feedItem.getContent(0);
					}
					// Without a share bitmap, the thumbnail is decoded from the feed's system
					// background resource, with 50 and 50 passed to decodeScaledBitmap.
					if (shareBitmap == null) {
						Resources res = AppInfo.getContext().getResources();
						int bgRes = SysFeedBgManager.getInstance()
								.getBgRes(feedItem.backImgSystem);
						thumbnail = ImageUtil.decodeScaledBitmap(res, bgRes, 50, 50);
					} else {
						thumbnail = shareBitmap;
					}
				} else {
					// With no feed item, the download link and default icon are used. Because this
					// title already ends in a colon, the posted text has two colons before the
					// description.
					shareUrl = "http://share.example/download/?refer=outshare_weibo";
					title = "哔哔:";
					description = getResources().getString(
							R.string.share_bibichatt);
					thumbnail = BitmapFactory.decodeResource(getResources(),
							R.drawable.bibi_default_icon);
				}
				// 检查微博客户端是否支持分享
				if (weiboShareApi.ho()) {

					// Text and image go out in one multi-message, with the image bytes produced by
					// ShareUtil.compressToJpegBytes. The request's Cz is set to the current time
					// in milliseconds as a string, and the page closes right after the hand-off.
					WeiboMultiMessage message = new WeiboMultiMessage();
					// image
					ImageObject imageOb = new ImageObject();

					imageOb.imageData = ShareUtil
							.compressToJpegBytes(thumbnail);
					// 文字内容
					TextObject mImageObject = new TextObject();
					mImageObject.text = title + ":" + description + " "
							+ shareUrl;

					message.Cv = mImageObject;
					message.Cw = imageOb;

					SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
					request.Cz = String
							.valueOf(System.currentTimeMillis());
					request.CD = message;

					weiboShareApi.a(request);

					this.finish();

				} else {
					// 否则跳转网页版
					accessToken = AccessTokenKeeper.readAccessToken(this);
					// A stored token that passes hq() posts immediately. Otherwise authorization
					// starts, and a(Bundle) later posts using the fields set above.
					if (accessToken != null && accessToken.hq()) {
						progressDialog.setMessage("正在分享");
						progressDialog.show();
						shareToWeibo(accessToken);
					} else {
						weiboAuth.a(this);
					}
				}
			}
		}
			break;
		case R.id.button_invite_friends: {
			if (UserInfo.getInstance().isUpdateRequired()) {
				UserInfo.getInstance().promptRequiredUpdate(context);
			} else {
				// This static flag is set before the fragment starts. This button sets it to false
				// and button_invite sets it to true; otherwise the two branches are identical.
				InviteFriendsFragment.isDirectInvite = false;
				Bundle bundle = new Bundle();
				bundle.putBoolean("share", true);
				bundle.putParcelable("feedItem", feedItem);
				TerminalActivity.start(context, InviteFriendsFragment.class,
						bundle);
				this.finish();
			}

		}
			break;
		case R.id.button_qq:
			if (!AppMethods.isNetworkAvailable()) {
				AppMethods.showToast(R.string.share_network_no_conn);
			} else {

				// Once online, the page closes after the click even when no SD card is mounted and
				// nothing was shared. The Qzone branch behaves the same way.
				if (ShareUtil.isExternalStorageMounted()) {
					ShareUtil.getInstance().shareViaQQ(this, feedItem,
							null, qqAuth, true);
				} else {
					AppMethods.showToastText("请先安装SD卡");
				}

				this.finish();
			}
			break;
		case R.id.button_qzone:
			if (!AppMethods.isNetworkAvailable()) {
				AppMethods.showToast(R.string.share_network_no_conn);
			} else {

				if (ShareUtil.isExternalStorageMounted()) {
					ShareUtil.getInstance().shareViaQZone(this, feedItem,
							null, qqAuth, true);
				} else {
					AppMethods.showToastText("请先安装SD卡");
				}

				this.finish();
			}
			break;

		case R.id.button_confirm: {
			if (!AppMethods.isNetworkAvailable()) {
				AppMethods.showToast(R.string.share_network_no_conn);
			} else {

				progressDialog = new ProgressDialog(this);
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(true);
				progressDialog.setMessage("正在分享");
				progressDialog.show();
				// A request is made only when image bytes were loaded in onCreate. feedItem.feedId
				// is read here, so this path needs an item to have been passed.
				if (shareImageBytes != null && shareImageBytes.length > 0) {
					ServiceProvider.shareFeedImage(new INetResponse() {
						@Override
						public void onResponse(INetRequest request,
								JsonValue response) {
							// The success toast needs handleResponse to return true and code to
							// equal 0. Each branch dismisses the dialog, and the activity finishes
							// after every response.
							if (ServiceError.handleResponse((JsonObject) response)) {
								if (response instanceof JsonObject) {
									long code = ((JsonObject) response)
											.getLong("code");
									if (code == 0) {
										progressDialog.dismiss();
										AppMethods
												.showToast(R.string.share_success);
									} else {
										progressDialog.dismiss();
									}
								}

							} else {

								progressDialog.dismiss();
							}
							ShareActivity.this.finish();
						}

					}, feedItem.feedId, shareImageBytes);
				}

			}
		}
			break;
		case R.id.button_invite: {
			if (UserInfo.getInstance().isUpdateRequired()) {
				UserInfo.getInstance().promptRequiredUpdate(context);
			} else {
				InviteFriendsFragment.isDirectInvite = true;
				Bundle bundle = new Bundle();
				bundle.putBoolean("share", true);
				bundle.putParcelable("feedItem", feedItem);
				TerminalActivity.start(context, InviteFriendsFragment.class,
						bundle);
				this.finish();
			}

		}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity close it when x is less than the content panel's width
		// or y is greater than its height. The two tests run independently, so a touch that meets
		// both calls finish twice.
		if (layoutContent.getWidth() > event.getX()) {
			this.finish();
			((Activity) context).overridePendingTransition(
					R.anim.share_result_page_close_enter,
					R.anim.share_result_page_close_enter);
		}

		if (event.getY() > layoutContent.getHeight()) {
			this.finish();
			((Activity) context).overridePendingTransition(
					R.anim.share_result_page_close_enter,
					R.anim.share_result_page_close_enter);
		}
		return super.onTouchEvent(event);
	}

}
