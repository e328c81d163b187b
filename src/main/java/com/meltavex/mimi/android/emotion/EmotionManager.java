package com.meltavex.mimi.android.emotion;

import com.meltavex.mobile.android.utils.AppInfo;

import java.util.HashMap;

/**
 * 管理表情文本及Icon的映射关系
 */
public class EmotionManager {
    /**
     * Raw maps from bracketed emotion text to drawable id. Values are Integer, so callers cast.
     * Both maps hold the same fifteen keys, and "delete" is not among them.
     */
    public static HashMap emotionIcons;
    public static HashMap emotionSmallIcons;
    static {
        emotionIcons = new HashMap(15);
        emotionSmallIcons = new HashMap(15);
        emotionIcons.put("[NoBiBi]", 2130837715);
        emotionIcons.put("[生气]", 2130837716);
        emotionIcons.put("[思考]", 2130837717);
        emotionIcons.put("[假面]", 2130837718);
        emotionIcons.put("[上学]", 2130837719);
        emotionIcons.put("[贱笑]", 2130837720);
        emotionIcons.put("[踱步]", 2130837721);
        emotionIcons.put("[哭]", 2130837722);
        emotionIcons.put("[清理痕迹]", 2130837723);
        emotionIcons.put("[加班]", 2130837724);
        emotionIcons.put("[抽小乌鸦]", 2130837725);
        emotionIcons.put("[BiBi]", 2130837726);
        emotionIcons.put("[飘过]", 2130837727);
        emotionIcons.put("[咒骂]", 2130837728);
        emotionIcons.put("[送花]", 2130837729);
        
        emotionSmallIcons.put("[NoBiBi]", 2130837700);
        emotionSmallIcons.put("[生气]", 2130837701);
        emotionSmallIcons.put("[思考]", 2130837702);
        emotionSmallIcons.put("[假面]", 2130837703);
        emotionSmallIcons.put("[上学]", 2130837704);
        emotionSmallIcons.put("[贱笑]", 2130837705);
        emotionSmallIcons.put("[踱步]", 2130837706);
        emotionSmallIcons.put("[哭]", 2130837707);
        emotionSmallIcons.put("[清理痕迹]", 2130837708);
        emotionSmallIcons.put("[加班]", 2130837709);
        emotionSmallIcons.put("[抽小乌鸦]", 2130837710);
        emotionSmallIcons.put("[BiBi]", 2130837711);
        emotionSmallIcons.put("[飘过]", 2130837712);
        emotionSmallIcons.put("[咒骂]", 2130837713);
        emotionSmallIcons.put("[送花]", 2130837714);
    }
    /**
     * 50 scaled by half the screen density; density 3.0 gives round(1.5 * 50) = 75.
     */
    public static int getLargeEmotionSize(){
        int size = 50;
        float density = AppInfo.getAppContext().getResources().getDisplayMetrics().density/2 ;
        return Math.round(density * size);
    }
    /**
     * 50 scaled by a third of the density; density 3.0 gives 50, and density 2.0 gives round(33.3)
     * = 33.
     */
    public static int getSmallEmotionSize(){
        int size = 50;
        float density = AppInfo.getAppContext().getResources().getDisplayMetrics().density/3 ;
        return Math.round(density * size);
    }
}
