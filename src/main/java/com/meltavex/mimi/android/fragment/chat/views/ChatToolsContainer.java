/*
 * Contract for a tools view that is built from a context and accepts listeners keyed by class.
 */
package com.meltavex.mimi.android.fragment.chat.views;

import android.content.Context;
import android.view.View;

public interface ChatToolsContainer {
    View createView(Context context);

    public void registerListener(Object listener, Class listenerCls);
}
