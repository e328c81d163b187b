/*
 * Empty marker interface that declares no methods or constants.
 */
package com.meltavex.mimi.android.fragment.feed;

public interface FeedConvertable {
}
