/*
 * Declares an empty public class with no fields or methods.
 */
package com.meltavex.mimi.android.fragment.country;

public class Group {
	
}
