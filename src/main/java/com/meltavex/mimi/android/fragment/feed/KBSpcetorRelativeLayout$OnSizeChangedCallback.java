/*
 * Keyboard visibility events that KBSpcetorRelativeLayout infers from its own size changes.
 */
package com.meltavex.mimi.android.fragment.feed;

public interface KBSpcetorRelativeLayout$OnSizeChangedCallback {
	public void onKeyboardShown();
	public void onKeyboardHidden();
}
