package com.meltavex.mimi.android.activity.base;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

/**
 * A fragment that gets its host's key events first (TerminalActivity hands them on).
 */
public class SmartFragment extends Fragment {

	/**
	 * Returns true when the fragment consumed the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
