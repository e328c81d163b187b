/*
 * Handles the server reply to the notification-list request started by NewsDataManager$1. When
 * ServiceError.handleResponse accepts the reply, it records the check time and merges every
 * received notification into the local store while holding the manager's lock. It then tells the
 * observer to reload and, unless notifyChange is set, rebroadcasts the unread count. A rejected
 * reply, or one with an empty or missing list, tells the observer false so the screen only ends
 * its refresh.
 */
package com.meltavex.mimi.android.fragment.news;

import com.meltavex.mimi.android.data.dao.NewsDAO;
import com.meltavex.mimi.android.json.JsonArray;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mimi.android.utils.SettingManager;
import com.meltavex.mobile.android.network.talk.db.orm.util.Log;
import com.meltavex.mobile.android.utils.AppInfo;

import java.util.Iterator;
import java.util.List;

class NewsDataManager$1$1 implements INetResponse {
  private NewsDataManager$1 outer;

  NewsDataManager$1$1(NewsDataManager$1 outer) {
    this.outer = outer;
  }

  @Override
  public final void onResponse(INetRequest request, JsonValue json) {
    Log.d("NewsDataManager", "loadNewsFromNet response = " + json.toString());

    JsonObject jsonObj = (JsonObject) json;
    if (ServiceError.handleResponse(jsonObj)) {
      // The time is stored only on an accepted reply, and NewsFragment later reads it as the last
      // refresh time for the pull header.
      SettingManager.getInstance().setLastCheck(System.currentTimeMillis());

      JsonArray notifyList = jsonObj.getJsonArray("feed_notify_list");
      if (notifyList != null && notifyList.size() > 0) {
        List list = NewsModel.parseList(notifyList);

        // Merge each received notification with the stored one for the same feed
        synchronized (outer.manager.lock) {
          for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            NewsModel notify = (NewsModel) iterator.next();
            NewsModel oldNotify = NewsDAO.findById(AppInfo.getAppContext(), notify.feedId);
            if (oldNotify == null) {
              NewsDAO.insertNews(AppInfo.getAppContext(), notify);
            } else {
              // Example: a stored count of 3 and a new count of 2 give 5; feed type bits 1 and 2
              // give 3; a state bit stays set only when it is set in both.
              notify.notifyCount += oldNotify.notifyCount;
              notify.notifyFeedType |= oldNotify.notifyFeedType;
              notify.notifyState = notify.notifyState & oldNotify.notifyState;
              NewsDAO.updateNews(AppInfo.getAppContext(), notify);
            }
          }
        }

        if (outer.manager.observer != null) {
          outer.manager.observer.onNewsDataChanged(true);
        }

        if (!outer.notifyChange) {
          outer.manager.broadcastNewsCount();
        }
      } else {
        if (outer.manager.observer != null) {
          outer.manager.observer.onNewsDataChanged(false);
        }
      }
    } else {
      if (outer.manager.observer != null) {
        outer.manager.observer.onNewsDataChanged(false);
      }
    }
  }
}
