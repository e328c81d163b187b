/*
 * Empty marker type for objects that ThemeSwitcher tracks and unregisters.
 */
package com.meltavex.mimi.android.theme;

public interface Themeable {}
