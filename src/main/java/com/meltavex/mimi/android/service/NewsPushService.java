package com.meltavex.mimi.android.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.meltavex.mimi.android.fragment.news.NewsDataManager;
import com.meltavex.mimi.android.fragment.news.NewsModel;
import com.meltavex.mimi.android.fragment.news.NewsNotificationManager;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.utils.UserInfo;

import java.util.List;

/**
 * Started by the action com.meltavex.mimi.android.NewsPushService while signed in (FeedFragment),
 * stopped on logout. Fetches the news every few minutes through NewsDataManager; when the news
 * count grows it shows the newest pending news through NewsNotificationManager.
 */
public class NewsPushService extends Service {

	private static final long INTERVAL = 5 * 60 * 1000;

	private final Handler handler = new Handler();
	private int lastCount;

	private final Runnable fetch = new Runnable() {
		public void run() {
			if (UserInfo.getInstance().isLogin()) {
				NewsDataManager.getInstance().loadNewsFromNet(false);
			}
			handler.postDelayed(this, INTERVAL);
		}
	};

	private final BroadcastReceiver countReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int count = intent.getIntExtra("news_count", 0);
			if (count > lastCount) {
				new Thread(new Runnable() {
					public void run() {
						showNewest();
					}
				}).start();
			}
			lastCount = count;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(countReceiver, new IntentFilter("com.renrne.mimi.android.notify_news_count"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.removeCallbacks(fetch);
		handler.post(fetch);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(fetch);
		unregisterReceiver(countReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** The first news of the list is the newest pending one; it goes out as the push text would. */
	static void showNewest() {
		List list = NewsDataManager.getInstance().loadNewsList();
		if (list.isEmpty() || ((NewsModel) list.get(0)).isNotifyNoPending()) {
			return;
		}
		NewsModel news = (NewsModel) list.get(0);
		JsonObject json = new JsonObject();
		json.put("feed_id", String.valueOf(news.feedId));
		json.put("notify_id", String.valueOf(news.lastNotifyId));
		json.put("notify_type", String.valueOf(news.hasCommentType() ? 7002 : 7001));
		json.put("notify_content", news.isVoiceFeed() ? "" : news.content);
		NewsNotificationManager.getInstance().showNewsNotification("[" + json.toJsonString() + "]");
	}
}
