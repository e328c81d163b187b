/*
 * Declares an empty public class that holds no state and defines no behavior.
 */
package com.meltavex.mimi.android.fragment.feed;

public class FeedUiDataManager
{
}
