/*
 * An empty Serializable holder whose clone is the default field-by-field copy.
 */
package com.meltavex.mimi.android.fragment.feed.data;

import java.io.Serializable;

public class FeedContent implements Serializable, Cloneable {

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
