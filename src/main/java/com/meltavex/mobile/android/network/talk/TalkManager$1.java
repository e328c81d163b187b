/*
 * Background task that reloads all stored message history, re-parses the rich body of INFO and
 * OTHER messages, and hands the ones that parse again to the database thread to be saved in one
 * transactional request.
 */
package com.meltavex.mobile.android.network.talk;

import com.meltavex.mobile.renren_framework.R;
import android.os.AsyncTask;

import com.meltavex.mobile.android.network.talk.db.MessageType;
import com.meltavex.mobile.android.network.talk.db.module.MessageHistory;
import com.meltavex.mobile.android.network.talk.db.orm.query.Select;
import com.meltavex.mobile.android.network.talk.eventhandler.actions.DBEvent;
import com.meltavex.mobile.android.network.talk.utils.T;
import com.meltavex.mobile.android.network.talk.xmpp.XMPPNode;
import com.meltavex.mobile.android.network.talk.xmpp.node.Message;

import java.util.ArrayList;
import java.util.List;

class TalkManager$1 extends AsyncTask {
    // 重新解析INFO和OTHER类型消息的富文本内容，并将解析成功的消息重新存储
    private Void queryAndSaveHistory() {
        // Every stored row is loaded into memory at once, before the filtering below.
        List mhs = (new Select()).from(MessageHistory.class).execute();// 查出所有的消息
        ArrayList messagehistorys = new ArrayList();

        TalkManager.getString(R.string.app_name);
        for (Object mho1 : mhs) {
            MessageHistory mho = (MessageHistory) mho1;
            // 只是针对下面两种的东西进行修改
            if (mho.type != MessageType.INFO && mho.type != MessageType.OTHER)
                continue;
            try {
                // If the saved node is not a Message, the ClassCastException is caught below and
                // that row is skipped.
                Message msg = (Message) mho.getSavedXmlNode();
                List childs = msg.richBody.mChilds;
                // Only rich bodies with a single child are re-parsed; an empty child list makes
                // get(0) throw, and the row is skipped by the catch.
                if (childs.size() > 1
                        || !MessageHistory.parseRichBody(mho, (XMPPNode) childs.get(0), msg))
                    continue;
                messagehistorys.add(mho);
            } catch (Exception ex) {
            }
        }
        // The saves happen on the database request path rather than on this background thread, and
        // run even when the list is empty.
        DBEvent.sendDbRequest(new TalkManager$1$1(this, messagehistorys));
        (new Object[1])[0] = Integer.valueOf(messagehistorys.size());
        T.log();
        return null;
    }

    @Override
    protected Object doInBackground(Object params[]) {
        // Always returns null, so there is no result for the task to deliver.
        return queryAndSaveHistory();
    }
}
