/*
 * Runs on the UI handler when the history request fails: it still marks that request done by
 * setting the flag to 1, then shows the server's error message as the empty text.
 */
package com.meltavex.mimi.android.fragment;

import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.utils.ServiceError;

class CrossFragment$2$2 implements Runnable {
    private CrossFragment$2 response;
    private JsonObject result;

    CrossFragment$2$2(CrossFragment$2 response, JsonObject result) {
        this.response = response;
        this.result = result;
    }

    @Override
    public void run() {
        response.fragment.circlesLoaded = 1;
        String errorMsg = ServiceError.getErrorMessage(result);
        response.fragment.setEmptyText(errorMsg);
        response.fragment.e(true);
    }
}
