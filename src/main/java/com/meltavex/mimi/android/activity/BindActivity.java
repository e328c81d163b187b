package com.meltavex.mimi.android.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Binding a Renren account (extra "isFriend": opened for the Renren friend list): the Renren page
 * of BindHubActivity.
 */
public class BindActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BindHubActivity.start(this, BindHubActivity.TYPE_RENREN);
		finish();
	}
}
