package com.meltavex.mimi.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The fragment host without a title bar (its manifest theme has no action bar).
 */
public class NoTitleTerminalActivity extends TerminalActivity {

	public static TerminalActivity$WrapIntent createWrapIntent(Context context,
			Class<? extends Fragment> fragmentClass, Bundle args) {
		return new TerminalActivity$WrapIntent(context,
				createIntent(context, NoTitleTerminalActivity.class, fragmentClass, args));
	}
}
