/*
 * Turns server JSON replies, read through the app's JsonObject and JsonArray, into FeedItem,
 * FeedCommentItem, FeedTopic and FeedCircleItem objects. The feed list parsers share a
 * caller-owned HashSet of feed ids already shown. On refresh it is cleared first; parseFeedList
 * drops ids it already holds, and parseGroupedFeeds sends repeats to a second list. Grouped
 * results are SparseArrayCompat maps under KEY_LIST_A and KEY_LIST_B, the keys FeedDataManager
 * reads back when it caches a page. filterItems and prepareInsertList then match new items against
 * the shown list by feedId.
 */
package com.meltavex.mimi.android.fragment.feed.data;

import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;

import com.meltavex.mimi.android.json.JsonArray;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;

public class FeedDataParser {
    /**
     * The list keys must stay consecutive: parseFeeds walks from KEY_LIST_A up to KEY_LIST_B by
     * adding one, so 100 and 101 cover exactly the two lists.
     */
    public static final Integer KEY_LIST_A = 100;
    public static final Integer KEY_LIST_B = 101;
    public static final Integer KEY_HAS_MORE = 103;
    /**
     * Key of the list read from the local cache.
     */
    public static final Integer KEY_LIST_C = 102;
    /**
     * The same keys under the names the friends and circle lists use.
     */
    public static final Integer KEY_NORMAL = KEY_LIST_A, KEY_FEEDS = KEY_LIST_A, KEY_AD = KEY_LIST_B,
            KEY_EXTRA_FEEDS = KEY_LIST_B, KEY_LOCAL = KEY_LIST_C, KEY_CACHED_FEEDS = KEY_LIST_C;
    /**
     * Key of a list of feeds to insert into the one shown.
     */
    public static final Integer KEY_INSERT_FEEDS = 104;

    /**
     * Returns null for a null or empty string; otherwise the parsed root is cast to JsonObject, so
     * a reply whose root is not an object throws ClassCastException.
     */
    public static FeedItem parseFeedItem(String content) {
        FeedItem item = null;
        if (!TextUtils.isEmpty(content)) {
            JsonObject jsonMain = (JsonObject) JsonParser.parse(content);
            item = parseFeedItem(jsonMain);
        }
        return item;
    }

    public static FeedItem createFeedItem(long id, String content, String url, int bid, int length, String voiceUrl) {
        FeedItem item = new FeedItem();
        item.feedId = id;
        item.setContent(content);
        item.backImgUser = url;
        item.backImgSystem = bid;
        item.voiceLength = length;
        item.voiceUrl = voiceUrl;
        // Type 1 needs both a non-empty voiceUrl and a positive length; a URL with length 0 makes
        // a type 2 item. Either way the content is one paragraph with an empty background.
        if (!TextUtils.isEmpty(voiceUrl) && item.voiceLength > 0) {
            item.feedType = 1;
        }
        else {
            item.feedType = 2;
        }
        return item;
    }

    /**
     * Keeps only feed_type 2 entries of the array under key. ids is cleared on refresh but never
     * read or filled here, so repeats are kept. Inbox id, time and location keep their defaults.
     */
    public static ArrayList parseFeedItemsByKey(JsonObject jsonMain, String key, HashSet ids,
            boolean refresh) {
        ArrayList list = new ArrayList();
        if (jsonMain != null) {
            if (refresh) {
                ids.clear();
            }
            JsonArray items = jsonMain.getJsonArray(key);
            if (items != null && items.size() != 0) {
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    JsonObject item = (JsonObject) items
                            .get(i);
                    boolean feedTypeCorrect = ((int) item
                            .getLong("feed_type")) == 2;
                    if (feedTypeCorrect) {
                        FeedItem feedItem = new FeedItem();
                        feedItem.from = item
                                .getString("from");
                        feedItem.feedId = item
                                .getLong("feed_id");
                        feedItem.commentCount = (int) item
                                .getLong("comment_count");
                        feedItem.likeCount = (int) item
                                .getLong("like_count");
                        feedItem.backImgUser = item
                                .getString("back_img_user");
                        feedItem.feedType = ((int) item
                                .getLong("feed_type"));
                        String bg = item
                                .getString("back_img_system");
                        // A null or empty background id becomes 1; other non-numeric text makes
                        // parseInt throw NumberFormatException, which is not caught here.
                        bg = ("".equals(bg) || bg == null) ? "1" : bg;
                        int bid = Integer.parseInt(bg);
                        feedItem.backImgSystem = bid;
                        feedItem.setContent(item
                                .getString("content"));
                        feedItem.liked = (item
                                .getLong("is_like") == 1);
                        list.add(feedItem);
                    }
                }
            }
        }
        return list;
    }
    
    /**
     * Keeps feed types 1 to 5 whose id is not yet in ids, adding each kept id, so repeats inside
     * one reply are dropped too. Example: ids {7} and reply ids 7, 8, 8 keep one item with id 8
     * and leave ids as {7, 8}.
     */
    public static ArrayList parseFeedList(JsonObject jsonMain, HashSet ids,
            boolean refresh) {
        ArrayList list = new ArrayList();
        if (jsonMain != null) {
            if (refresh) {
                ids.clear();
            }
            final JsonArray items = jsonMain.getJsonArray("list");
            if (items != null && items.size() != 0) {
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    JsonObject item = (JsonObject) items.get(i);
                    int feedType = (int) item.getLong("feed_type");
                    long feedId = item.getLong("feed_id");
                    if (isKnownFeedType(feedType) && !containsFeedId(ids, feedId)) {
                        ids.add(feedId);
                        list.add(parseFeedItem(item));
                    }
                }
            }
        }

        return list;
    }
    
    /**
     * Replaces the set with the feedIds of datas; a null or empty datas leaves the set as it was
     * rather than clearing it.
     */
    public static void collectFeedIds(HashSet ids, ArrayList datas) {
        if (datas != null && datas.size() != 0) {
            ids.clear();
            for (FeedItem item : (ArrayList<FeedItem>) datas) {
                ids.add(item.feedId);
            }
        }
    }

    /**
     * The isEmpty test only short-cuts; the result equals contains. feedId is boxed to Long, so
     * the set must hold Long values to match.
     */
    private static boolean containsFeedId(HashSet ids, long feedId) {
        return !ids.isEmpty() && ids.contains(feedId);
    }
    
    /**
     * Returns null when jsonMain is null or its list is missing or empty, so callers must check;
     * otherwise both lists are present, possibly empty. Unknown feed types are skipped.
     */
    public static SparseArrayCompat parseGroupedFeeds(JsonObject jsonMain, HashSet ids,
            boolean refresh) {
        SparseArrayCompat contents = new SparseArrayCompat();
        ArrayList list0 = new ArrayList();
        ArrayList list1 = new ArrayList();
        contents.put(KEY_LIST_A, list0);
        contents.put(KEY_LIST_B, list1);
        if (jsonMain != null) {
            if (refresh) {
                ids.clear();
            }
            JsonArray items = jsonMain.getJsonArray("list");
            if (items != null && items.size() != 0) {
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    JsonObject item = (JsonObject) items.get(i);
                    int feedType = (int) item.getLong("feed_type");
                    long feedId = item.getLong("feed_id");
                    if (isKnownFeedType(feedType)) {
                        FeedItem feedItem = parseFeedItem(item);
                        if (containsFeedId(ids, feedId)) {
                            // already known items of type 2 or 1 go to the second list
                            if (feedType != 2
                                    && feedType != 1) {
                                 list0.add(feedItem);
                            }
                            else {
                                list1.add(feedItem);
                            }
                        }
                        else {
                            list0.add(feedItem);
                        }
                        // Only types 1 and 2 are recorded, and types 3, 4 and 5 go to list A
                        // whether repeated or not. Example: with empty ids, two type 2 entries
                        // with id 5 put the first in list A and the second in list B.
                        if (feedType == 2
                                || feedType == 1) {
                            ids.add(feedId);
                        }
                    }
                }
            }
            else {
                contents = null;
            }
        }
        else {
            contents = null;
        }
        return contents;
    }

    public static FeedItem parseFeedItem(JsonObject jsonMain) {
        FeedItem item = new FeedItem();
        item.commentCount = (int) jsonMain
                .getLong("comment_count");
        item.likeCount = (int) jsonMain
                .getLong("like_count");
        item.backImgUser = jsonMain.getString("back_img_user");
        // feedType must be set before setContentsFromJson below, which splits the content array by
        // type.
        item.feedType = (int) jsonMain.getLong("feed_type");
        String back_img_system = "";
        try {
            back_img_system = jsonMain.getString("back_img_system");
            back_img_system = "".equals(back_img_system) || back_img_system == null ? "1" :
                back_img_system;
            item.backImgSystem = Integer.parseInt(back_img_system);
        }
        catch (Exception e) {
            item.backImgSystem = (int) jsonMain
                    .getLong("back_img_system");
        }
        JsonArray contents = jsonMain.getJsonArray("content");
        item.setContentsFromJson(item.feedType, contents);
        item.from = jsonMain.getString("from");
        item.fromType = (int) jsonMain.getLong("from_type");
        item.feedId = jsonMain.getLong("feed_id");
        item.inboxId = jsonMain.getLong("inbox_id");
        item.liked = (jsonMain
                .getLong("is_like") == 1);
        // Read as a double and truncated toward zero: 1500000000.7 becomes 1500000000.
        item.time = (long) (jsonMain.getDouble("time"));
        item.canComment = (jsonMain.getLong("can_comment") == 1);
        JsonObject lbsJson = jsonMain.getJsonObject("lbs");
        // location stays null when the reply has no lbs object.
        if (lbsJson != null) {
            item.location = new FeedLBS();
            item.location.placeName = lbsJson.getString("place_name");
            item.location.longitude = lbsJson.getDouble("longitude");
            item.location.latitude = lbsJson.getDouble("latitude");
            item.location.placeId = lbsJson.getString("place_id");
        }

        // Voice fields are read only for type 1 with a non-empty URL; otherwise voiceUrl stays ""
        // and voiceLength 0.
        if (item.feedType == 1) {
            String voiceUrl = jsonMain.getString("content_voice");
            int voiceLength = (int) jsonMain
                    .getLong("voice_length");
            if (!TextUtils.isEmpty(voiceUrl)) {
                item.voiceUrl = voiceUrl;
                item.voiceLength = voiceLength;

            }
        }

        return item;
    }

    /**
     * Returns an empty list, never null, when jsonMain or its list is missing; comments keep the
     * reply's order.
     */
    public static ArrayList parseCommentItems(JsonObject jsonMain) {
        ArrayList items = new ArrayList();
        if (jsonMain != null) {
            JsonArray array = jsonMain.getJsonArray("list");
            if (array != null && array.size() != 0) {
                int size = array.size();
                for (int i = 0; i < size; i++) {
                    JsonObject itemJson = (JsonObject) array.get(i);
                    FeedCommentItem item = parseComment(itemJson);
                    items.add(item);
                }
            }
        }
        return items;
    }

    public static FeedCommentItem parseComment(JsonObject itemJson) {
        FeedCommentItem item = new FeedCommentItem();
        // Every flag is true only when its number is exactly 1.
        item.commentPrivate = (int) itemJson
                .getLong("comment_private");
        item.feedOwner = (itemJson
                .getLong("is_feed_owner") == 1);
        item.floor = itemJson.getString("comment_floor");
        item.commentId = itemJson
                .getLong("comment_id");
        item.time = (long) (itemJson.getDouble("time"));
        item.likeCount = (int) itemJson
                .getLong("like_count");
        item.liked = (itemJson
                .getLong("is_like") == 1);
        item.headUrl = itemJson.getString("head_img");
        item.content = itemJson.getString("comment_content");
        item.deletable = (itemJson
                .getLong("can_delete") == 1);
        item.commentType = (int) itemJson
                .getLong("comment_type");
        item.commentOwnerId = itemJson
                .getLong("comment_ownerId");
        item.commentOwner = (itemJson
                .getLong("is_comment_owner") == 1);
        return item;
    }

    public static ArrayList parseTopics(JsonObject jsonMain) {
        ArrayList list = new ArrayList();
        if (jsonMain != null) {
            JsonArray items = jsonMain.getJsonArray("topics");
            if (items != null && items.size() != 0) {
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    JsonObject item = (JsonObject) items
                            .get(i);
                    FeedTopic topic = new FeedTopic();
                    topic.id = item.getLong("id");
                    topic.title = item.getString("title");
                    // thumbUrl takes the reply's keywords value.
                    topic.thumbUrl = item
                            .getString("keywords");
                    topic.description = item
                            .getString("description");
                    topic.imageUrl = item.getString("imgurl");
                    list.add(topic);
                }
            }
        }

        return list;
    }

    /**
     * The circles of a circle feed reply ("circles": id, name, type, member count), each a
     * FeedCircleItem with the id in timestamp and the name in content and title. Empty when the
     * user has no circle.
     */
    public static ArrayList parseCircleItems(JsonObject jsonMain) {
        ArrayList list = new ArrayList();
        JsonArray circles = jsonMain.getJsonArray("circles");
        for (int i = 0; circles != null && i < circles.size(); i++) {
            JsonObject circle = (JsonObject) circles.get(i);
            FeedCircleItem item = new FeedCircleItem();
            item.timestamp = circle.getLong("id");
            item.content = item.title = circle.getString("name");
            item.state = (int) circle.getLong("type");
            item.commentCount = (int) circle.getLong("count");
            list.add(item);
        }
        return list;
    }

    /**
     * A page of circle circleId as parseGroupedFeeds groups it, each feed marked as the circle's,
     * the feeds already shown (data) being the known ones, none when the shown ones are to be
     * dropped (clearCache).
     */
    public static SparseArrayCompat parseFeeds(JsonObject jsonMain, ArrayList data,
            boolean clearCache, long circleId) {
        // The known ids come only from data, so repeats are found against the shown feeds and
        // within this reply; refresh is false because the set is new.
        HashSet ids = new HashSet();
        if (!clearCache) {
            collectFeedIds(ids, data);
        }
        SparseArrayCompat contents = parseGroupedFeeds(jsonMain, ids, false);
        for (int key = KEY_LIST_A; contents != null && key <= KEY_LIST_B; key++) {
            // Stamps every feed of both lists with circleId; a null result is returned as is.
            for (Object item : (ArrayList) contents.get(key)) {
                ((FeedItem) item).groupId = circleId;
            }
        }
        return contents;
    }

    public static SparseArrayCompat parse(JsonObject jsonMain, ArrayList data,
            boolean clearCache, long circleId) {
        return parseFeeds(jsonMain, data, clearCache, circleId);
    }

    /**
     * Puts the copy shown (data) in place of each item of the same feed, so a replaced list
     * keeps what changed on screen.
     */
    public static void filterItems(ArrayList data, ArrayList items) {
        // Compares every pair, n times m; when data holds several items with one feedId, the last
        // one wins. Example: data ids {1, 2} and items ids {2, 3} leave items as the shown item 2
        // followed by the new item 3.
        for (int i = 0; items != null && i < items.size(); i++) {
            for (Object shown : data) {
                if (((FeedItem) shown).feedId == ((FeedItem) items.get(i)).feedId) {
                    items.set(i, shown);
                }
            }
        }
    }

    /**
     * Leaves in items only the feeds not shown yet.
     */
    public static void prepareInsertList(ArrayList data, ArrayList items) {
        filterItems(data, items);
        // FeedItem does not override equals, so removeAll drops by identity: only items just
        // replaced by shown copies go. With the example above, items ends as {3}.
        items.removeAll(data);
    }

    private static boolean isKnownFeedType(int feedType) {
        // Accepts feed types 1 through 5; any other value, such as 0 or 6, is skipped by the list
        // parsers.
        return feedType == 2
                || feedType == 3
                || feedType == 4
                || feedType == 5
                || feedType == 1;
    }

}
