/*
 * Receives the server's topics reply. On success it passes the topics array to
 * InviteTopicFragment$5$1; on error it runs InviteTopicFragment$5$2, which shows the empty view
 * instead. Both go through runOnUiThread, so the view changes run on the main thread.
 */
package com.meltavex.mimi.android.fragment.publish.topic;

import com.meltavex.mimi.android.json.JsonArray;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.utils.ServiceError;

class InviteTopicFragment$5 implements INetResponse
{
    final InviteTopicFragment fragment;
    
    InviteTopicFragment$5(final InviteTopicFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onResponse(final INetRequest request, final JsonValue value) {
        // The reply is cast to JsonObject before the error check, so any other JSON shape fails
        // with a cast error.
        if (ServiceError.noError((JsonObject) value, false)) {
            final JsonArray topics = ((JsonObject) value).getJsonArray("topics");
            this.fragment.mActivity.runOnUiThread(new InviteTopicFragment$5$1(this, topics));
        } else {
            // 空页面
            this.fragment.mActivity.runOnUiThread(new InviteTopicFragment$5$2(this));
        }
    }
}
