/*
 * Declares an empty interface with no members.
 */
package com.meltavex.mimi.android.setting.circle;

public interface CircleItem$CircleType {
	}
