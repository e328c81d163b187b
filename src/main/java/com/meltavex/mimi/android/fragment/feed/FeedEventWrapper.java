/*
 * Empty class with no fields or methods beyond the implicit default constructor.
 */
package com.meltavex.mimi.android.fragment.feed;

public class FeedEventWrapper {
	
}
