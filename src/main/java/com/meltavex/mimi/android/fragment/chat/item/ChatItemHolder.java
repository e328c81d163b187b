/*
 * Holds up to four per-type view holders for one row. Each bind method creates its holder on first
 * use and then rebinds it to the given root, so a reused holder keeps the same sub-holder object
 * across binds.
 */
package com.meltavex.mimi.android.fragment.chat.item;

import android.view.View;

public class ChatItemHolder {
    public ChatTextHolder textHolder;
    public ChatGifHolder gifHolder;
    public ChatImageHolder imageHolder;
    public ChatTipHolder tipHolder;

    public final void bindTextHolder(View root) {
        if (textHolder == null) {
            textHolder = new ChatTextHolder();
        }
        textHolder.bindViews(root);
    }

    public final void bindImageHolder(View root) {
        if (imageHolder == null) {
            imageHolder = new ChatImageHolder();
        }
        imageHolder.bindViews(root);
    }

    public final void bindTipHolder(View root) {
        if (tipHolder == null) {
            tipHolder = new ChatTipHolder();
        }
        tipHolder.bindViews(root);
    }

    public final void bindGifHolder(View root) {
        if (gifHolder == null) {
            gifHolder = new ChatGifHolder();
        }
        gifHolder.bindViews(root);
    }
}
