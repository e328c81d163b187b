package com.meltavex.mimi.android.fragment.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.meltavex.mimi.android.utils.NonLineClickSpan;

/**
 * Clickable span that opens its matched text as a URI with an ACTION_VIEW intent. The context is
 * held for as long as the span stays in the text.
 */
final class ChatUtils$1 extends NonLineClickSpan {
    private String url;
    private Context context;
    
    ChatUtils$1(int color, String url, Context context) {
        super(color);
        this.url = url;
        this.context = context;
    }

    @Override
    public final void onClick(View widget) {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            uri = Uri.parse("http://" + url);
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(uri);
        context.startActivity(intent);
    }
}
