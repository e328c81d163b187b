/*
 * Handles the server reply to removing one cross-history entry. The reply is cast to a JsonObject,
 * and only when ServiceError.isSuccess accepts it is a CrossFragment$1$1 posted to the UI handler
 * to drop the row.
 */
package com.meltavex.mimi.android.fragment;

import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mobile.android.utils.AppInfo;

class CrossFragment$1 implements INetResponse {
    final CrossFragment fragment;
    /**
     * Matched against each row's timestamp field, which parseCircles fills from the circle's id.
     */
    final long circleId;

    CrossFragment$1(CrossFragment fragment, long circleId) {
        this.fragment = fragment;
        this.circleId = circleId;
    }

    @Override
    public final void onResponse(INetRequest iNetRequest, JsonValue jsonValue) {
        JsonObject response = (JsonObject) jsonValue;
        boolean statusOK = ServiceError.isSuccess(response, true);
        if (statusOK) {
            AppInfo.getUiHandler().post(new CrossFragment$1$1(this));
        }
    }
}
