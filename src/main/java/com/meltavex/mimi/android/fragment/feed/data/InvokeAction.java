/*
 * Empty interface with no methods; implementing it requires nothing of a class.
 */
package com.meltavex.mimi.android.fragment.feed.data;

public interface InvokeAction {
}
