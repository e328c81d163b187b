/*
 * Invisible relay opened from a push notification: a non-empty url extra opens WebFragment in
 * TerminalActivity under args_string_url, otherwise HomeActivity opens on tab 0 with from set to
 * 3. It then finishes at once.
 */
package com.meltavex.mimi.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.meltavex.mimi.android.fragment.WebFragment;

public class CommonPushNotificationRedirectActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setVisible(false);

		Intent intent = getIntent();

		if (intent != null) {
			String url = intent.getStringExtra("url");

			// TextUtils.isEmpty treats null and "" alike, so an absent extra takes the home
			// branch.
			if (!TextUtils.isEmpty(url)) {
				Bundle bundle = new Bundle();
				bundle.putString("args_string_url", url);
				TerminalActivity.startFragment(CommonPushNotificationRedirectActivity.this,
						WebFragment.class, bundle);
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("from", 3);
				HomeActivity.startWithTab(CommonPushNotificationRedirectActivity.this, 0, bundle);
			}
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("from", 3);
			HomeActivity.startWithTab(CommonPushNotificationRedirectActivity.this, 0, bundle);
		}
		finish();
	}
}
