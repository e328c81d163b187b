/*
 * Receives the cross-history reply for CrossFragment. A reply that arrives after
 * Methods.isFragmentAlive reports the fragment gone is dropped. Otherwise a successful reply is
 * parsed here into state-0 history items and handed to CrossFragment$2$1, and a failed one goes
 * with its raw JSON to CrossFragment$2$2. Either way the adapter and the flags change only inside
 * the posted runnable.
 */
package com.meltavex.mimi.android.fragment;

import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.utils.Methods;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mobile.android.utils.AppInfo;

import java.util.ArrayList;

class CrossFragment$2 implements INetResponse {
    final CrossFragment fragment;

    CrossFragment$2(CrossFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(INetRequest iNetRequest, JsonValue jsonValue) {
        if (Methods.isFragmentAlive(fragment)) {
            JsonObject response = (JsonObject) jsonValue;
            boolean statusOK = ServiceError.isSuccess(response, true);
            if (statusOK) {
                ArrayList list = CrossFragment.parseCircles(response, 0);
                AppInfo.getUiHandler().post(new CrossFragment$2$1(this, list));
            } else {
                AppInfo.getUiHandler().post(new CrossFragment$2$2(this, response));
            }
        }
    }
}
