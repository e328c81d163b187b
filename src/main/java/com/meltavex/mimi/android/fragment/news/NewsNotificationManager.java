/*
 * Posts and cancels status bar notifications for news events through NotificationHelper. Each show
 * method cuts a JSON object out of square brackets in its input, reads the type and text, and
 * posts a notification whose intent targets NewsNotificationReceiver with the type as an extra.
 * showNewsNotification always uses one fixed id, while showAboutFriendsNotification picks the id
 * by type. The instance methods are synchronized on the singleton returned by getInstance.
 */
package com.meltavex.mimi.android.fragment.news;

import com.meltavex.mimi.android.R;
import android.content.Intent;
import android.text.TextUtils;

import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonParser;
import com.meltavex.mimi.android.utils.NotificationHelper;
import com.meltavex.mobile.android.utils.AppInfo;

import java.util.HashMap;
import java.util.Map;

public class NewsNotificationManager {

    /**
     * Shared by showNewsNotification and cancelNewsNotification, so the cancel removes the
     * notification the show method posted.
     */
    private static final int NOTIFICATION_ID_NEWS = 435435275;         // 新鲜事
    private static final int[] NEWS_CENTER_NOTIFICATION_TYPES = {7002, 7003, 7004, 7001, 7006};

    private Map feedIdNotifyTypesMap = new HashMap();

    /**
     * Cancels only the ids that showAboutFriendsNotification uses for types 7005 and 7007; the ids
     * for 7000, 7008 and other types stay.
     */
    public static void cancelAboutFriendsNotifications() {
        NotificationHelper notificationHelper = new NotificationHelper(AppInfo.getContext());
        notificationHelper.cancelNotification(435435278);
        notificationHelper.cancelNotification(435435277);
    }

    public final synchronized void showNewsNotification(String aboutFriendsNotificationStr) {
        if (aboutFriendsNotificationStr != null) {
            // 只取方括号中的JSON对象
            aboutFriendsNotificationStr = aboutFriendsNotificationStr.substring(aboutFriendsNotificationStr.indexOf("[") + 1,
                    aboutFriendsNotificationStr.indexOf("]"));
            JsonObject json = (JsonObject) JsonParser.parse(aboutFriendsNotificationStr);
            // Each value must be a numeric string, or valueOf throws NumberFormatException.
            long feedId = Long.valueOf(json.getString("feed_id"));
            long notifyId = Long.valueOf(json.getString("notify_id"));
            int notifyType = Integer.valueOf(json.getString("notify_type"));
            String content = json.getString("notify_content");

            String title = AppInfo.getContext().getString(R.string.news_notify_title);
            Intent intent = new Intent(AppInfo.getContext(), NewsNotificationReceiver.class);
            // A time-based action makes each intent differ from earlier ones under
            // Intent.filterEquals, which ignores extras.
            intent.setAction("" + System.currentTimeMillis());
            intent.putExtra("type", notifyType);

            NotificationHelper notificationHelper = new NotificationHelper(AppInfo.getContext());
            notificationHelper.showNotification(NOTIFICATION_ID_NEWS, R.drawable.news_notify_icon,
                    R.drawable.news_notify_icon, title, content, content, false, false, intent,
                    256);

        }
    }

    public final synchronized void cancelNewsNotification() {
        NotificationHelper notificationHelper = new NotificationHelper(AppInfo.getContext());
        notificationHelper.cancelNotification(NOTIFICATION_ID_NEWS);
    }

    public static void showAboutFriendsNotification(String aboutFriendsNotificationStr) {
        if (aboutFriendsNotificationStr != null) {
            aboutFriendsNotificationStr = aboutFriendsNotificationStr.substring(aboutFriendsNotificationStr.indexOf("[") + 1,
                    aboutFriendsNotificationStr.indexOf("]"));
            JsonObject json = (JsonObject) JsonParser.parse(aboutFriendsNotificationStr);
            // Here the type is read from the key "type", unlike showNewsNotification, which reads
            // "notify_type".
            int notifyType = Integer.valueOf(json.getString("type"));
            String content = json.getString("notify_content");
            String feedIdStr = json.getString("feed_id");
            // An empty feed_id stays 0, which the receiver treats as no feed for type 7000 and
            // opens the main screen instead.
            long feedId = 0;
            if (!TextUtils.isEmpty(feedIdStr)) {
                feedId = Long.valueOf(feedIdStr);
            }

            String title = AppInfo.getContext().getString(R.string.news_notify_title);
            Intent intent = new Intent(AppInfo.getContext(), NewsNotificationReceiver.class);
            intent.setAction("" + System.currentTimeMillis());
            intent.putExtra("type", notifyType);
            intent.putExtra("feed_id", feedId);

            NotificationHelper notificationHelper = new NotificationHelper(AppInfo.getContext());
            int id;
            // Types 7000, 7005, 7007 and 7008 each get their own id; any other type shares the id
            // of 7000.
            switch (notifyType) {
                case 7000:
                    id = 435435279;
                    break;
                case 7005:
                    id = 435435278;
                    break;
                case 7007:
                    id = 435435277;
                    break;
                case 7008:
                    id = 435435276;
                    break;
                default:
                    id = 435435279;
                    break;
            }
            notificationHelper.showNotification(id, R.drawable.news_notify_icon,
                    R.drawable.news_notify_icon, title, content, content, false, false, intent,
                    256);
        }
    }

    public static NewsNotificationManager getInstance() {
        return NewsNotificationManager$NewsNotificationManagerInstanceHolder.instance;
    }

}
