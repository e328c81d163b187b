/*
 * Database request that saves each given message history row and asks for a database transaction
 * around the saves.
 */
package com.meltavex.mobile.android.network.talk;

import com.meltavex.mobile.android.network.talk.db.module.MessageHistory;
import com.meltavex.mobile.android.network.talk.eventhandler.DBRequest;

import java.util.List;

class TalkManager$1$1 extends DBRequest {
    TalkManager$1$1(TalkManager$1 talkManager$1, List extra) {
        super(extra);
    }

    @Override
    public Object dbOperation(Object extra) {
        List<MessageHistory> messagehistoryArray = (List<MessageHistory>) extra;
        // Rows are saved in list order; an empty list saves nothing, and the result is always
        // null.
        for (MessageHistory mh : messagehistoryArray) {
            mh.save();
        }
        return null;
    }

    @Override
    public void onDbOperationFinish(Object newObj, Object oldObj) {
    }

    @Override
    public boolean needTransaction() {
        return true;

    }
}
