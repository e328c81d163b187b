/*
 * Maps a system feed background id from 1 to 30 to a full-size drawable, a thumbnail drawable and
 * a display name, all held by one process-wide instance. initMaps fills the three maps together at
 * construction, and each getter refills them if it finds its own map empty before looking the id
 * up. Unknown ids fall back to the first background or thumbnail, or to null for the name, so
 * image lookups accept any int but name lookups must be checked for null. The maps use raw types,
 * so keys are autoboxed Integers and values need a cast when read.
 */
package com.meltavex.mimi.android.fragment.publish;

import com.meltavex.mimi.android.R;
import java.util.HashMap;
import java.util.Map;

public class SysFeedBgManager {

    /**
     * Keyed by background id, holding full-size drawable resource ids; read by getBgRes.
     */
    private Map bgResMap = new HashMap();
    /**
     * Same keys as bgResMap, holding the thumbnail drawable ids read by getThumbRes.
     */
    private Map thumbResMap = new HashMap();
    /**
     * Display names per id, read by getBgName.
     */
    private Map bgNameMap = new HashMap();

    /**
     * Holder idiom: the JVM loads this nested class, and so builds the instance, only on the first
     * getInstance call, and it runs class initialization once, so concurrent first callers all get
     * the same object.
     */
    private static class SysFeedBgManagerInstanceHolder {
        public static SysFeedBgManager instance = new SysFeedBgManager();
    }

    public static SysFeedBgManager getInstance() {
        return SysFeedBgManagerInstanceHolder.instance;
    }

    /**
     * Private so the holder is the only source of instances; the maps are filled before
     * getInstance first returns.
     */
    private SysFeedBgManager() {
        initMaps();
    }

    /**
     * The three maps line up by id: id n gives sys_feed_bg_n, sys_feed_thumb_n and the nth name,
     * so adding a background needs an entry in all three.
     */
    private void initMaps() {
        // Clearing first lets the getters' refill path rebuild the map without leftover entries.
        bgResMap.clear();
        bgResMap.put(1, R.drawable.sys_feed_bg_1);
        bgResMap.put(2, R.drawable.sys_feed_bg_2);
        bgResMap.put(3, R.drawable.sys_feed_bg_3);
        bgResMap.put(4, R.drawable.sys_feed_bg_4);
        bgResMap.put(5, R.drawable.sys_feed_bg_5);
        bgResMap.put(6, R.drawable.sys_feed_bg_6);
        bgResMap.put(7, R.drawable.sys_feed_bg_7);
        bgResMap.put(8, R.drawable.sys_feed_bg_8);
        bgResMap.put(9, R.drawable.sys_feed_bg_9);

        bgResMap.put(10, R.drawable.sys_feed_bg_10);
        bgResMap.put(11, R.drawable.sys_feed_bg_11);
        bgResMap.put(12, R.drawable.sys_feed_bg_12);
        bgResMap.put(13, R.drawable.sys_feed_bg_13);
        bgResMap.put(14, R.drawable.sys_feed_bg_14);
        bgResMap.put(15, R.drawable.sys_feed_bg_15);
        bgResMap.put(16, R.drawable.sys_feed_bg_16);
        bgResMap.put(17, R.drawable.sys_feed_bg_17);
        bgResMap.put(18, R.drawable.sys_feed_bg_18);
        bgResMap.put(19, R.drawable.sys_feed_bg_19);
        bgResMap.put(20, R.drawable.sys_feed_bg_20);
        bgResMap.put(21, R.drawable.sys_feed_bg_21);
        bgResMap.put(22, R.drawable.sys_feed_bg_22);
        bgResMap.put(23, R.drawable.sys_feed_bg_23);
        bgResMap.put(24, R.drawable.sys_feed_bg_24);
        bgResMap.put(25, R.drawable.sys_feed_bg_25);
        bgResMap.put(26, R.drawable.sys_feed_bg_26);
        bgResMap.put(27, R.drawable.sys_feed_bg_27);
        bgResMap.put(28, R.drawable.sys_feed_bg_28);
        bgResMap.put(29, R.drawable.sys_feed_bg_29);
        bgResMap.put(30, R.drawable.sys_feed_bg_30);


        thumbResMap.clear();
        thumbResMap.put(1, R.drawable.sys_feed_thumb_1);
        thumbResMap.put(2, R.drawable.sys_feed_thumb_2);
        thumbResMap.put(3, R.drawable.sys_feed_thumb_3);
        thumbResMap.put(4, R.drawable.sys_feed_thumb_4);
        thumbResMap.put(5, R.drawable.sys_feed_thumb_5);
        thumbResMap.put(6, R.drawable.sys_feed_thumb_6);
        thumbResMap.put(7, R.drawable.sys_feed_thumb_7);
        thumbResMap.put(8, R.drawable.sys_feed_thumb_8);
        thumbResMap.put(9, R.drawable.sys_feed_thumb_9);

        thumbResMap.put(10, R.drawable.sys_feed_thumb_10);
        thumbResMap.put(11, R.drawable.sys_feed_thumb_11);
        thumbResMap.put(12, R.drawable.sys_feed_thumb_12);
        thumbResMap.put(13, R.drawable.sys_feed_thumb_13);
        thumbResMap.put(14, R.drawable.sys_feed_thumb_14);
        thumbResMap.put(15, R.drawable.sys_feed_thumb_15);
        thumbResMap.put(16, R.drawable.sys_feed_thumb_16);
        thumbResMap.put(17, R.drawable.sys_feed_thumb_17);
        thumbResMap.put(18, R.drawable.sys_feed_thumb_18);
        thumbResMap.put(19, R.drawable.sys_feed_thumb_19);
        thumbResMap.put(20, R.drawable.sys_feed_thumb_20);
        thumbResMap.put(21, R.drawable.sys_feed_thumb_21);
        thumbResMap.put(22, R.drawable.sys_feed_thumb_22);
        thumbResMap.put(23, R.drawable.sys_feed_thumb_23);
        thumbResMap.put(24, R.drawable.sys_feed_thumb_24);
        thumbResMap.put(25, R.drawable.sys_feed_thumb_25);
        thumbResMap.put(26, R.drawable.sys_feed_thumb_26);
        thumbResMap.put(27, R.drawable.sys_feed_thumb_27);
        thumbResMap.put(28, R.drawable.sys_feed_thumb_28);
        thumbResMap.put(29, R.drawable.sys_feed_thumb_29);
        thumbResMap.put(30, R.drawable.sys_feed_thumb_30);


        // Names are put without a clear step; a repeated put for the same id replaces the earlier
        // value.
        bgNameMap.put(1, "乔布斯");
        bgNameMap.put(2, "工科男");
        bgNameMap.put(3, "秀秀");
        bgNameMap.put(4, "小黄");
        bgNameMap.put(5, "甜蜜棒棒糖");
        bgNameMap.put(6, "浮沉");
        bgNameMap.put(7, "阿黛尔");
        bgNameMap.put(8, "桃心生活");
        bgNameMap.put(9, "动画片");

        bgNameMap.put(10, "糖水");
        bgNameMap.put(11, "谎言");
        bgNameMap.put(12, "梦境");
        bgNameMap.put(13, "霞光");
        bgNameMap.put(14, "三藩市");
        bgNameMap.put(15, "自由");
        bgNameMap.put(16, "错落");
        bgNameMap.put(17, "人鱼");
        bgNameMap.put(18, "树精");
        bgNameMap.put(19, "劳伦斯");
        bgNameMap.put(20, "圣保罗");
        bgNameMap.put(21, "楚王");
        bgNameMap.put(22, "日出");
        bgNameMap.put(23, "白痴");
        bgNameMap.put(24, "爱丽思");
        bgNameMap.put(25, "眉毛");
        bgNameMap.put(26, "波澜");
        bgNameMap.put(27, "鹳鸟");
        bgNameMap.put(28, "高速路");
        bgNameMap.put(29, "辉煌");
        bgNameMap.put(30, "层次");
    }

    /**
     * Returns the same color resource whatever bgId is, and needs no instance because it is
     * static.
     */
    public static int getDefaultBgRes(int bgId) {
        return R.color.news_title_text;
    }

    /**
     * Synchronized on the singleton, so a refill through initMaps cannot interleave with this
     * lookup or with getThumbRes.
     */
    public final synchronized int getBgRes(int bgId) {
        // Back up
        if (bgResMap.size() <= 0) {
            initMaps();
        }

        // getBgRes(7) gives sys_feed_bg_7, while 0 or 31 is not a key and gives sys_feed_bg_1.
        // containsKey is checked first because unboxing the null that get returns would throw.
        return (bgResMap.containsKey(bgId) ? ((Integer) bgResMap.get(bgId)).intValue() : R.drawable.sys_feed_bg_1);
    }

    public final synchronized int getThumbRes(int bgId) {
        // Back up
        if (thumbResMap.size() <= 0) {
            initMaps();
        }

        // Same fallback as getBgRes: an id outside 1 to 30 returns the first thumbnail.
        return (thumbResMap.containsKey(bgId) ? ((Integer) thumbResMap.get(bgId)).intValue() : R.drawable.sys_feed_thumb_1);
    }

    /**
     * No default name: getBgName(31) returns null, so a caller that shows the name has to handle
     * that.
     */
    public final String getBgName(int bgId) {
        // Back up
        if (bgNameMap.size() <= 0) {
            initMaps();
        }

        return (bgNameMap.containsKey(bgId) ? (String) bgNameMap.get(bgId) : null);
    }
}
