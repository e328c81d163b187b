/*
 * Network callback for the like request: it casts the reply to a JsonObject and posts
 * FeedCommentFragment$6$1 to AppInfo's main handler. That runnable reaches the fragment through
 * the owner field kept here, so no fragment state is touched inside this callback.
 */
package com.meltavex.mimi.android.fragment;

import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mobile.android.utils.AppInfo;

class FeedCommentFragment$6 implements INetResponse {
    final FeedCommentFragment owner;

    FeedCommentFragment$6(FeedCommentFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void onResponse(INetRequest request, JsonValue responseValue) {
        final JsonObject response = (JsonObject)responseValue;
        AppInfo.getMainHandler().post(new FeedCommentFragment$6$1(this, response));
    }
}
