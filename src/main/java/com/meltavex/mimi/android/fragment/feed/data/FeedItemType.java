/*
 * An empty interface declaring no methods or constants.
 */
package com.meltavex.mimi.android.fragment.feed.data;

public interface FeedItemType {
}
