package com.meltavex.mimi.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * An intent for a fragment host, with the context that starts it.
 */
public class TerminalActivity$WrapIntent {

	private final Context context;
	private final Intent intent;

	public TerminalActivity$WrapIntent(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent;
	}

	public void show() {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
