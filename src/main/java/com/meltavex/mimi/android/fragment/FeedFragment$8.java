/*
 * Background task that onDestroy starts on a new thread. It saves the adapter's failed items
 * through FeedDAO, but only while a user is logged in.
 */
package com.meltavex.mimi.android.fragment;

import com.meltavex.mimi.android.data.dao.FeedDAO;
import com.meltavex.mimi.android.utils.UserInfo;

import java.util.HashMap;

class FeedFragment$8 implements Runnable {
    private HashMap feedMap;

    FeedFragment$8(FeedFragment fragment, HashMap map) {
        this.feedMap = map;
    }

    @Override
    public void run() {
        if (UserInfo.getInstance().isLogin()) {
            FeedDAO.saveAllItems(feedMap);
        }
    }
}
