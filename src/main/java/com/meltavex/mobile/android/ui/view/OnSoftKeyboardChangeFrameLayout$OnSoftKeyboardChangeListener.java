/*
 * Interface declaring no callbacks.
 */
package com.meltavex.mobile.android.ui.view;

public interface OnSoftKeyboardChangeFrameLayout$OnSoftKeyboardChangeListener {
}
