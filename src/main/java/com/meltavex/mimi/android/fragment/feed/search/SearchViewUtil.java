/*
 * Declares an empty class with no fields or methods.
 */
package com.meltavex.mimi.android.fragment.feed.search;

public class SearchViewUtil {
}
