/*
 * Invisible relay for feed notifications: a nonzero feed_id extra opens FeedCommentActivity for
 * that feed; otherwise HomeActivity opens on tab 0 with from set to 3, and the activity finishes
 * at once.
 */
package com.meltavex.mimi.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.meltavex.mimi.android.fragment.feed.detail.FeedCommentActivity;

public class FeedNewsNotificationRedirectActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setVisible(false);

		Intent intent = getIntent();

		if (intent != null) {
			// An absent extra reads as 0, like an explicit 0, so both fall back to home.
			long feed_id = intent.getLongExtra("feed_id", 0);

			if (feed_id != 0) {
				 FeedCommentActivity.startWithFeedId(
						FeedNewsNotificationRedirectActivity.this, feed_id);
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("from", 3);
				HomeActivity.startWithTab(FeedNewsNotificationRedirectActivity.this, 0, bundle);
			}
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("from", 3);
			HomeActivity.startWithTab(FeedNewsNotificationRedirectActivity.this, 0, bundle);
		}
		finish();
	}
}
