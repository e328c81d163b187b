/*
 * Receives the recommendation reply for CrossFragment. When the fragment is still alive and the
 * reply succeeds, the one response is parsed twice: TYPE_TEXT items come from its "circles" array
 * as hot circles, and TYPE_VOICE items come from its "guess" array as guesses. Both lists then go
 * to CrossFragment$3$1 on the UI handler, and a failed reply goes to CrossFragment$3$2.
 */
package com.meltavex.mimi.android.fragment;

import com.meltavex.mimi.android.fragment.feed.data.FeedCircleItem;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.utils.Methods;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mobile.android.utils.AppInfo;

import java.util.ArrayList;

class CrossFragment$3 implements INetResponse {
    final CrossFragment fragment;

    CrossFragment$3(CrossFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(INetRequest iNetRequest, JsonValue jsonValue) {
        if (Methods.isFragmentAlive(fragment)) {
            JsonObject response = (JsonObject) jsonValue;
            boolean statusOK = ServiceError.isSuccess(response, true);
            if (statusOK) {
                ArrayList hotCircles = CrossFragment.parseCircles(response, FeedCircleItem.TYPE_TEXT);
                ArrayList guessCircles = CrossFragment.parseCircles(response, FeedCircleItem.TYPE_VOICE);
                // The runnable receives guesses before hot circles, and the adapter appends the
                // two sections in that order.
                AppInfo.getUiHandler().post(new CrossFragment$3$1(this, guessCircles, hotCircles));
            } else {
                AppInfo.getUiHandler().post(new CrossFragment$3$2(this, response));
            }
        }
    }
}
