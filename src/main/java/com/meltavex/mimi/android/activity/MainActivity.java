package com.meltavex.mimi.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meltavex.mimi.android.activity.base.BaseActivity;
import com.meltavex.mimi.android.fragment.GuideFragment;
import com.meltavex.mimi.android.utils.UserInfo;

/**
 * The launcher: sends a signed-in user on to the guide or home, and anyone else to sign-in.
 */
public class MainActivity extends BaseActivity {

	public static void startMainActivity(Context context) {
		startMainActivity(context, false, null);
	}

	public static void startMainActivity(Context context, Bundle extras) {
		startMainActivity(context, false, extras);
	}

	/**
	 * clearTask closes every open screen first, as after logout.
	 */
	public static void startMainActivity(Context context, boolean clearTask, Bundle extras) {
		Intent intent = new Intent(context, MainActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		if (clearTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		} else if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!UserInfo.getInstance().isLogin()) {
			startActivity(new Intent(this, SignInActivity.class));
		} else if (getIntent().getExtras() != null) {
			// Opened from a notification: its extras go on to home.
			HomeActivity.startWithTab(this, 0, getIntent().getExtras());
		} else {
			GuideFragment.startGuide(this);
		}
		finish();
	}
}
