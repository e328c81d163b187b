/*
 * Data model for one news entry, filled from a JSON array by parseList. Besides the feed's own
 * fields it carries notification data: notifyState is derived from notifyCount and read through
 * isNotifyNoPending, while the like and comment checks test bit masks on notifyFeedType.
 */
package com.meltavex.mimi.android.fragment.news;

import android.text.TextUtils;

import com.meltavex.mimi.android.json.JsonArray;
import com.meltavex.mimi.android.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 新鲜事数据model
 */
public class NewsModel {

    public static final int FEED_TYPE_SYS_BG = 2;         // 系统背景feedType
    public static final int FEED_TYPE_VOICE = 1;          // 语音feedType
    public static final int NEWS_STATE_PENDING = 0;       // 有新通知
    public static final int NEWS_STATE_NO_PENDING = 1;    // 无新通知

    public long feedId;
    /**
     * Defaults for a directly built model; parseList always overwrites feedType, but
     * backImageSystem keeps 1 when the JSON string is empty.
     */
    public int feedType = FEED_TYPE_SYS_BG;
    public String backImageUrl;
    public int backImageSystem = 1;
    public String content;

    public int voiceLength;

    public long lastNotifyId;
    public long lastNotifyTime;
    public int notifyCount;
    public int notifyFeedType;
    public int notifyState;

    /**
     * Never returns null: a null or empty array yields an empty list. Every element must be a
     * JsonObject, since the array is copied into a JsonObject[].
     */
    public static List parseList(JsonArray arr) {
        List newsModelList = new ArrayList();
        if (arr != null && arr.size() > 0) {
            JsonObject[] objs = new JsonObject[arr.size()];
            arr.copyInto(objs);
            for (JsonObject obj : objs) {
                NewsModel model = new NewsModel();
                model.feedId = obj.getNum("feed_id");
                model.feedType = (int) obj.getNum("feed_type");
                model.backImageUrl = obj.getString("back_img_user");
                // Only a non-empty value replaces the default 1; a non-numeric value makes
                // Integer.valueOf throw NumberFormatException.
                if (!TextUtils.isEmpty(obj.getString("back_img_system"))) {
                    model.backImageSystem = Integer.valueOf(obj.getString("back_img_system"));
                }
                model.content = obj.getString("content");
                model.voiceLength = (int) obj.getNum("voice_length");
                model.lastNotifyId = obj.getNum("last_notify_id");
                model.lastNotifyTime = obj.getNum("last_notify_time");
                model.notifyCount = (int) obj.getNum("notify_count");
                model.notifyFeedType = (int) obj.getNum("notify_feed_type");

                // notify_count 3 gives NEWS_STATE_PENDING, while 0 or a negative count gives
                // NEWS_STATE_NO_PENDING.
                if (model.notifyCount > 0) {
                    model.notifyState = NEWS_STATE_PENDING;
                } else {
                    model.notifyState = NEWS_STATE_NO_PENDING;
                }
                newsModelList.add(model);
            }
        }
        return newsModelList;
    }

    /**
     * 通知状态是否为无新通知（NEWS_STATE_NO_PENDING）
     */
    public final boolean isNotifyNoPending() {
        return (this.notifyState == NEWS_STATE_NO_PENDING);
    }

    /**
     * 是否包含新的赞通知
     */
    public final boolean hasLikeType() {
        // True when bit 0 or bit 4 is set, e.g. 0x10 gives true and 0x02 false.
        return (this.notifyFeedType & 0x11) > 0;
    }

    /**
     * 是否包含新的评论通知
     */
    public final boolean hasCommentType() {
        // True when any of bits 1 to 3 is set; 0x03 makes both this and hasLikeType true.
        return (this.notifyFeedType & 0x0E) > 0;
    }

    /**
     * 是否为语音feed
     */
    public final boolean isVoiceFeed() {
        return (this.feedType == FEED_TYPE_VOICE);
    }

}
