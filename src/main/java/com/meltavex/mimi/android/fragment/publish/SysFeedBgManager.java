package com.meltavex.mimi.android.fragment.publish;

import com.meltavex.mimi.android.R;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton mapping background ids 1 to 30 to an entry in each of three tables. getBgRes and
 * getThumbRes return the id 1 entry for an unknown id, and getBgName returns null.
 */
public class SysFeedBgManager {

    private Map bgResMap = new HashMap();
    private Map thumbResMap = new HashMap();
    private Map bgNameMap = new HashMap();

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * builds the instance exactly once without explicit locking.
     */
    private static class SysFeedBgManagerInstanceHolder {
        public static SysFeedBgManager instance = new SysFeedBgManager();
    }

    public static SysFeedBgManager getInstance() {
        return SysFeedBgManagerInstanceHolder.instance;
    }

    private SysFeedBgManager() {
        initMaps();
    }

    /**
     * Keys 1 to 30 must stay in step across all three maps. Values are autoboxed to Integer or
     * String, which the getters cast back.
     */
    private void initMaps() {
        // put replaces values for existing keys, so running this again leaves each map at 30
        // entries.
        bgResMap.clear();
        bgResMap.put(1, 2130837675);
        bgResMap.put(2, R.drawable.sys_feed_bg_2);
        bgResMap.put(3, 2130837697);
        bgResMap.put(4, 2130837699);
        bgResMap.put(5, R.drawable.sys_feed_bg_5);
        bgResMap.put(6, R.drawable.sys_feed_bg_6);
        bgResMap.put(7, R.drawable.sys_feed_bg_7);
        bgResMap.put(8, R.drawable.sys_feed_bg_8);
        bgResMap.put(9, R.drawable.sys_feed_bg_9);

        bgResMap.put(10, 2130837676);
        bgResMap.put(11, 2130837677);
        bgResMap.put(12, 2130837678);
        bgResMap.put(13, 2130837679);
        bgResMap.put(14, 2130837680);
        bgResMap.put(15, 2130837681);
        bgResMap.put(16, 2130837682);
        bgResMap.put(17, 2130837683);
        bgResMap.put(18, R.drawable.sys_feed_bg_18);
        bgResMap.put(19, R.drawable.sys_feed_bg_19);
        bgResMap.put(20, 2130837687);
        bgResMap.put(21, 2130837688);
        bgResMap.put(22, 2130837689);
        bgResMap.put(23, 2130837690);
        bgResMap.put(24, 2130837691);
        bgResMap.put(25, 2130837692);
        bgResMap.put(26, 2130837693);
        bgResMap.put(27, 2130837694);
        bgResMap.put(28, 2130837695);
        bgResMap.put(29, 2130837696);
        bgResMap.put(30, 2130837698);


        thumbResMap.clear();
        thumbResMap.put(1, 2130837751);
        thumbResMap.put(2, 2130837762);
        thumbResMap.put(3, 2130837773);
        thumbResMap.put(4, 2130837775);
        thumbResMap.put(5, 2130837776);
        thumbResMap.put(6, 2130837777);
        thumbResMap.put(7, 2130837778);
        thumbResMap.put(8, 2130837779);
        thumbResMap.put(9, 2130837780);

        thumbResMap.put(10, 2130837752);
        thumbResMap.put(11, 2130837753);
        thumbResMap.put(12, 2130837754);
        thumbResMap.put(13, 2130837755);
        thumbResMap.put(14, 2130837756);
        thumbResMap.put(15, 2130837757);
        thumbResMap.put(16, 2130837758);
        thumbResMap.put(17, 2130837759);
        thumbResMap.put(18, 2130837760);
        thumbResMap.put(19, 2130837761);
        thumbResMap.put(20, 2130837763);
        thumbResMap.put(21, 2130837764);
        thumbResMap.put(22, 2130837765);
        thumbResMap.put(23, 2130837766);
        thumbResMap.put(24, 2130837767);
        thumbResMap.put(25, 2130837768);
        thumbResMap.put(26, 2130837769);
        thumbResMap.put(27, 2130837770);
        thumbResMap.put(28, 2130837771);
        thumbResMap.put(29, 2130837772);
        thumbResMap.put(30, 2130837774);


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
     * bgId is not read; every id yields the same value.
     */
    public static int getDefaultBgRes(int bgId) {
        return R.color.news_title_text;
    }

    /**
     * Synchronized so the refill on an empty map and the lookup cannot interleave with another
     * caller's initMaps.
     */
    public final synchronized int getBgRes(int bgId) {
        // Back up
        if (bgResMap.size() <= 0) {
            initMaps();
        }

        // 0, negative numbers and anything above 30 all return the same value as id 1.
        return (bgResMap.containsKey(bgId) ? ((Integer) bgResMap.get(bgId)).intValue() : 2130837675);
    }

    public final synchronized int getThumbRes(int bgId) {
        // Back up
        if (thumbResMap.size() <= 0) {
            initMaps();
        }

        // Unknown ids return the same value as id 1, matching getBgRes.
        return (thumbResMap.containsKey(bgId) ? ((Integer) thumbResMap.get(bgId)).intValue() : 2130837751);
    }

    public final String getBgName(int bgId) {
        // Back up
        if (bgNameMap.size() <= 0) {
            initMaps();
        }

        // Returns null for any id outside 1 to 30, so callers must handle null.
        return (bgNameMap.containsKey(bgId) ? (String) bgNameMap.get(bgId) : null);
    }
}
