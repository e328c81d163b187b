/*
 * Handles taps on the news notifications by reading the "type" extra and starting the matching
 * screen: a feed's comment screen, the main activity with from set to 3, or a MoreTabActivity tab.
 * A missing or unknown type does nothing.
 */
package com.meltavex.mimi.android.fragment.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meltavex.mimi.android.activity.MainActivity;
import com.meltavex.mimi.android.activity.MoreTabActivity;
import com.meltavex.mimi.android.fragment.FeedCommentFragment;

public class NewsNotificationReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			int type = intent.getIntExtra("type", 0);
			switch (type) {
			case 7000: {
				long feedId = intent.getLongExtra("feed_id", 0);
				// A feed_id of 0, the default when the extra is missing, falls back to the main
				// activity.
				if (feedId != 0) {
					FeedCommentFragment.startWithFeedId(context, feedId);
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("from", 3);
					MainActivity.startMainActivity(context, bundle);
				}
				break;
			}
			case 7008:
				MoreTabActivity.startWithTab(context, 1, true);
				break;
			case 7005: {
				Bundle bundle = new Bundle();
				bundle.putInt("from", 3);
				MainActivity.startMainActivity(context, bundle);
				break;
			}
			case 7007: {
				Bundle bundle = new Bundle();
				bundle.putInt("from", 3);
				MainActivity.startMainActivity(context, bundle);
				break;
			}
			// Types 7001 to 7004 and 7006 all open MoreTabActivity with the same flag.
			case 7001:
			case 7002:
			case 7003:
			case 7004:
			case 7006:
				MoreTabActivity.start(context, true);
				break;
			default:
				break;
			}
		}
	}
}
