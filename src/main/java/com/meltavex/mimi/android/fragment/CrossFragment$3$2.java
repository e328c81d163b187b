/*
 * Failure path of the recommendation request, run on the UI handler. guessLoaded still becomes 16
 * (0x10), so the request counts as answered, and the server's error text becomes the empty text.
 */
package com.meltavex.mimi.android.fragment;

import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.utils.ServiceError;

class CrossFragment$3$2 implements Runnable {
    private CrossFragment$3 response;
    private JsonObject result;

    CrossFragment$3$2(CrossFragment$3 response, JsonObject result) {
        this.response = response;
        this.result = result;
    }

    @Override
    public void run() {
    	response.fragment.guessLoaded = 16;
        String errorMsg = ServiceError.getErrorMessage(result);
        response.fragment.setEmptyText(errorMsg);
        response.fragment.e(true);
    }
}
