/*
 * Turns a pushed message string into a local notification. The singleton's one method takes the
 * JSON object out of its surrounding brackets, reads the numeric "type" field and builds an Intent
 * for that type. Types 2 and 4, type 3 without a feed id, and type 7104 on non-MIUI systems all
 * open the home screen's first tab with "from" set to 3. Type 1 opens a link screen, and type 3
 * with a feed id opens a feed screen. The method is synchronized, so messages that arrive at the
 * same time are shown one after another.
 */
package com.meltavex.mimi.android.commonpush;

import android.content.Intent;
import android.os.Bundle;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.CommonPushNotificationRedirectActivity;
import com.meltavex.mimi.android.activity.FeedNewsNotificationRedirectActivity;
import com.meltavex.mimi.android.activity.HomeActivity;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonParser;
import com.meltavex.mimi.android.utils.NotificationHelper;
import com.meltavex.mimi.android.xiaomipush.MiPushRRSettingManager;
import com.meltavex.mobile.android.utils.AppInfo;

/****
 * Nativepush的消息处理引擎
 */
public class CommonPushNewsManager {

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily
     * without explicit locking.
     */
    private static class CommonPushNewsManagerInstanceHolder {
        public static CommonPushNewsManager instance = new CommonPushNewsManager();
    }

    public static CommonPushNewsManager getInstance() {
        return CommonPushNewsManagerInstanceHolder.instance;
    }

    /***
     * 显示本地通知
     */
    public final synchronized void showCommonPushNotification(String data) {
        // A null message is ignored and shows nothing.
        if (data != null) {
            // Only the first '[' and the first ']' are used. If there is no '[', startIndex is -1
            // and the substring starts at 0.
            int startIndex = data.indexOf("[");
            int endIndex = data.indexOf("]");
            // For example, "[{\"type\":\"1\",...}]" becomes "{\"type\":\"1\",...}", which is then
            // parsed as a JSON object.
            data = data.substring(startIndex + 1, endIndex);
            JsonObject jsonObject = (JsonObject) JsonParser.parse(data);

            // 这里数据格式这样处理以应对[json string]多增加了一对中括号
            int type = Integer.valueOf(jsonObject.getString("type"));
            String content = jsonObject.getString("content");

            // The app name is the default title. Only type 7104 replaces it with the payload's own
            // title.
            String title = AppInfo.getAppContext().getString(R.string.app_name);
            if (type == 7104) {
                title = jsonObject.getString("title");
            }
            // Stays null for any type not listed below, for example 5. It also stays null for 7104
            // on MIUI, and in those cases no notification is shown.
            Intent intent = null;
            // Cases 2 and 4 build the same home intent.
            switch (type) {
            case 1:
                // 打开链接
                String url = jsonObject.getString("url");
                intent = new Intent(AppInfo.getAppContext(), CommonPushNotificationRedirectActivity.class);
                // Using the current time as the action makes each intent distinct under
                // Intent.filterEquals, so it is not treated as equal to an intent from an earlier
                // message.
                intent.setAction(System.currentTimeMillis() + "");
                intent.putExtra("url", url);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case 2:
                Bundle bundleType1 = new Bundle();
                bundleType1.putInt("from", 3);
                intent = HomeActivity.createIntentWithTab(AppInfo.getAppContext(), 0, bundleType1);
                intent.setAction(System.currentTimeMillis() + "");
                break;
            case 4:
                Bundle bundle4 = new Bundle();
                bundle4.putInt("from", 3);
                intent = HomeActivity.createIntentWithTab(AppInfo.getAppContext(), 0, bundle4);
                intent.setAction(System.currentTimeMillis() + "");
                break;
            case 3:
                // 打开动态，没有动态id时打开首页
                long feedId = Long.valueOf(jsonObject.getString("feed_id"));
                // A feed_id of "0" falls back to the home tab instead of a feed screen.
                if (feedId != 0) {
                    intent = new Intent(AppInfo.getAppContext(), FeedNewsNotificationRedirectActivity.class);
                    intent.setAction(System.currentTimeMillis() + "");
                    intent.putExtra("feed_id", feedId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("from", 3);
                    intent = HomeActivity.createIntentWithTab(AppInfo.getAppContext(), 0, bundle2);
                    intent.setAction(System.currentTimeMillis() + "");
                }
                break;
            case 7104:
                // 只在非MIUI系统上显示
                if (MiPushRRSettingManager.getInstance().getMiuiSystemFlag().equals("is_miui_system_no")) {
                    Bundle bundleTypeNew = new Bundle();
                    bundleTypeNew.putInt("from", 3);
                    intent = HomeActivity.createIntentWithTab(AppInfo.getAppContext(), 0, bundleTypeNew);
                    intent.setAction(System.currentTimeMillis() + "");
                }
                break;
            }
            if (intent != null) {
                NotificationHelper helper = new NotificationHelper(AppInfo.getAppContext());
                // The title is passed once and the content twice, with two false flags and the
                // same icon resource for both icon arguments.
                helper.showNotification(425435275, R.drawable.chat_notify_icon, R.drawable.chat_notify_icon, title, content, content, false, false,
                        intent, 257);
            }
        }
    }
}
