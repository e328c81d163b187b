package com.meltavex.mimi.android.friends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.fragment.publish.SysFeedBgManager;
import com.meltavex.mimi.android.utils.ImageUtil;
import com.meltavex.mimi.android.utils.ShareUrlEncoder;
import com.meltavex.mobile.android.utils.AppMethods;
import com.renn.sharecomponent.RennShareComponent;
import com.renn.sharecomponent.ShareMessageError;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Sharing to the social apps. ServiceProvider.init sets their app keys.
 */
public class ShareUtil {

	/** WeChat app id. */
	public static String APP_ID;
	public static String weiboAppKey;
	public static String qqAppId;
	/** Set while a WeChat share is out; cleared when its answer arrives or the share sheet pauses. */
	public static boolean wxSent;

	private static final String FEED_URL = "http://share.example/outshare/feed/";
	private static final String DOWNLOAD_URL = "http://share.example/download/?refer=";
	private static ShareUtil instance;

	public static synchronized ShareUtil getInstance() {
		if (instance == null) {
			instance = new ShareUtil();
		}
		return instance;
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** JPEG bytes within WeChat's 32 KB thumbnail limit, lowering the quality as needed. */
	public static byte[] compressToJpegBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		do {
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			quality -= 10;
		} while (out.size() > 32 * 1024 && quality > 0);
		return out.toByteArray();
	}

	public static void deleteDirectory(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDirectory(f.getPath());
				} else {
					f.delete();
				}
			}
		}
		dir.delete();
	}

	/** Saves to <storage>/share/<name>.jpg. */
	public boolean saveBitmap(Bitmap bitmap, String name) {
		return ImageUtil.saveBitmap(bitmap, AppMethods.getStorageDir("share") + "/" + name + ".jpg", false);
	}

	/** Opens the share sheet over a shot of the current screen; image is what gets shared. */
	public static void startShareActivity(Context context, FeedItem item, Bitmap image) {
		Intent intent = new Intent(context, ShareActivity.class);
		if (context instanceof Activity) {
			View root = ((Activity) context).getWindow().getDecorView();
			root.setDrawingCacheEnabled(true);
			Bitmap shot = root.getDrawingCache();
			if (shot != null) {
				intent.putExtra("bitmap", Bitmap.createScaledBitmap(shot, Math.max(1, shot.getWidth() / 4), Math.max(1, shot.getHeight() / 4), true));
			}
			root.setDrawingCacheEnabled(false);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra("item", item);
		intent.putExtra("bitmap2", image);
		context.startActivity(intent);
	}

	/** The feed's link tagged with the share target, or the download page when there is no feed. */
	private static String shareUrl(FeedItem item, String shareName) {
		if (item == null) {
			return DOWNLOAD_URL + shareName;
		}
		return FEED_URL + ShareUrlEncoder.encodeWithShareId(item.feedId, shareName);
	}

	private static String title(Context context, FeedItem item) {
		return context.getString(item == null ? R.string.app_name : R.string.share_bibi_title);
	}

	private static String description(Context context, FeedItem item) {
		if (item == null) {
			return context.getString(R.string.share_bibichatt);
		}
		return item.feedType == 1 ? context.getString(R.string.share_feed_bibi_title) : item.getContent(0);
	}

	/** The given image, else the feed's system background, else the app icon; 100 by 100. */
	private static Bitmap thumbnail(Context context, FeedItem item, Bitmap image) {
		if (image == null && item != null) {
			image = ImageUtil.decodeScaledBitmap(context.getResources(),
					SysFeedBgManager.getInstance().getBgRes(item.backImgSystem), 100, 100);
		}
		if (image == null) {
			image = BitmapFactory.decodeResource(context.getResources(), R.drawable.bibi_default_icon);
		}
		return Bitmap.createScaledBitmap(image, 100, 100, true);
	}

	/** Shares the feed (or the app, for no feed) to WeChat: the timeline or a chat. */
	public void shareViaWeixin(Activity activity, boolean timeline, IWXAPI api, FeedItem item, Bitmap image) {
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = shareUrl(item, timeline ? "outshare_pengyouquan" : "outshare_weixin");
		WXMediaMessage message = new WXMediaMessage(page);
		message.title = title(activity, item);
		message.description = description(activity, item);
		message.thumbData = compressToJpegBytes(thumbnail(activity, item, image));
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = message;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		wxSent = true;
		api.sendReq(req);
	}

	/** WeChat share through an API of its own. */
	public void shareFeed(Activity activity, boolean timeline, FeedItem item, Bitmap image, boolean withImage) {
		shareViaWeixin(activity, timeline, WXAPIFactory.createWXAPI(activity, APP_ID, false), item, image);
	}

	public void shareViaQQ(Activity activity, FeedItem item, Bitmap image, QQAuth auth, boolean isFeed) {
		new QQShare(auth).shareToQQ(activity, qqParams(activity, item, image, "outshare_qq"));
	}

	public void shareViaQZone(Activity activity, FeedItem item, Bitmap image, QQAuth auth, boolean isFeed) {
		new QQShare(auth).shareToQzone(activity, qqParams(activity, item, image, "outshare_qzone"));
	}

	/** QQ reads the picture from a file: the given image or the saved feed shot, under share/. */
	private Bundle qqParams(Activity activity, FeedItem item, Bitmap image, String shareName) {
		Bundle params = new Bundle();
		params.putString("title", title(activity, item));
		params.putString("summary", description(activity, item));
		params.putString("targetUrl", shareUrl(item, shareName));
		params.putString("appName", activity.getString(R.string.app_name));
		if (image != null) {
			saveBitmap(image, "feed_share");
		}
		File shot = new File(AppMethods.getStorageDir("share"), "feed_share.jpg");
		if (shot.exists()) {
			params.putString("imageLocalUrl", shot.getPath());
		}
		return params;
	}

	/** Shares to Renren chat (toTalk) or the Renren feed; report shows the result as a toast. */
	public void shareViaRenren(Activity activity, boolean toTalk, FeedItem item, Bitmap image, boolean report) {
		RennShareComponent share = RennShareComponent.getInstance(activity);
		share.init("YOUR_RENREN_APP_ID", "YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET_KEY");
		share.setSendMessageListener(report ? new RennShareComponent.SendMessageListener() {
			@Override
			public void a(ShareMessageError error) {
				AppMethods.showToast("分享失败,稍后再试");
			}

			@Override
			public void i() {
				AppMethods.showToast(R.string.share_success);
			}

			@Override
			public void j() {
			}
		} : new NoOpSendMessageListener());
		RennShareComponent.ShareMessage message = new RennShareComponent.ShareMessage();
		message.title = title(activity, item);
		message.description = description(activity, item);
		message.url = shareUrl(item, toTalk ? "outshare_renrenchat" : "outshare_renren");
		message.thumbData = compressToJpegBytes(thumbnail(activity, item, image));
		message.toTalk = toTalk;
		share.sendMessage(message);
	}
}
