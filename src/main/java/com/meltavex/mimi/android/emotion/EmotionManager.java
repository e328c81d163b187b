/*
 * Shared lookup tables from bracketed emoticon text to large and small drawable ids, filled once
 * when the class loads. Also provides the two pixel sizes derived from screen density.
 * EmotionParseUtil reads emotionIcons to decide which matched text gets an icon span.
 */
package com.meltavex.mimi.android.emotion;

import com.meltavex.mimi.android.R;
import com.meltavex.mobile.android.utils.AppInfo;

import java.util.HashMap;

/**
 * 管理表情文本及Icon的映射关系
 */
public class EmotionManager {
    /**
     * Raw maps with String keys and Integer resource ids as values, so readers must cast, as
     * EmotionParseUtil does.
     */
    public static HashMap emotionIcons;
    public static HashMap emotionSmallIcons;
    static {
        // Fifteen is only the starting capacity; the maps still grow as needed.
        emotionIcons = new HashMap(15);
        emotionSmallIcons = new HashMap(15);
        emotionIcons.put("[NoBiBi]", R.drawable.emotion_01);
        emotionIcons.put("[生气]", R.drawable.emotion_02);
        emotionIcons.put("[思考]", R.drawable.emotion_03);
        emotionIcons.put("[假面]", R.drawable.emotion_04);
        emotionIcons.put("[上学]", R.drawable.emotion_05);
        emotionIcons.put("[贱笑]", R.drawable.emotion_06);
        emotionIcons.put("[踱步]", R.drawable.emotion_07);
        emotionIcons.put("[哭]", R.drawable.emotion_08);
        emotionIcons.put("[清理痕迹]", R.drawable.emotion_09);
        emotionIcons.put("[加班]", R.drawable.emotion_10);
        emotionIcons.put("[抽小乌鸦]", R.drawable.emotion_11);
        emotionIcons.put("[BiBi]", R.drawable.emotion_12);
        emotionIcons.put("[飘过]", R.drawable.emotion_13);
        emotionIcons.put("[咒骂]", R.drawable.emotion_14);
        emotionIcons.put("[送花]", R.drawable.emotion_15);
        
        // Same 15 keys as emotionIcons, paired with the small drawables.
        emotionSmallIcons.put("[NoBiBi]", R.drawable.emotion_small_01);
        emotionSmallIcons.put("[生气]", R.drawable.emotion_small_02);
        emotionSmallIcons.put("[思考]", R.drawable.emotion_small_03);
        emotionSmallIcons.put("[假面]", R.drawable.emotion_small_04);
        emotionSmallIcons.put("[上学]", R.drawable.emotion_small_05);
        emotionSmallIcons.put("[贱笑]", R.drawable.emotion_small_06);
        emotionSmallIcons.put("[踱步]", R.drawable.emotion_small_07);
        emotionSmallIcons.put("[哭]", R.drawable.emotion_small_08);
        emotionSmallIcons.put("[清理痕迹]", R.drawable.emotion_small_09);
        emotionSmallIcons.put("[加班]", R.drawable.emotion_small_10);
        emotionSmallIcons.put("[抽小乌鸦]", R.drawable.emotion_small_11);
        emotionSmallIcons.put("[BiBi]", R.drawable.emotion_small_12);
        emotionSmallIcons.put("[飘过]", R.drawable.emotion_small_13);
        emotionSmallIcons.put("[咒骂]", R.drawable.emotion_small_14);
        emotionSmallIcons.put("[送花]", R.drawable.emotion_small_15);
    }
    /**
     * 50 times half the density. For example, density 3.0 gives 1.5 × 50 = 75 px, and density 2.0
     * gives 50 px.
     */
    public static int getLargeEmotionSize(){
        int size = 50;
        float density = AppInfo.getAppContext().getResources().getDisplayMetrics().density/2 ;
        return Math.round(density * size);
    }
    /**
     * 50 times a third of the density. Density 3.0 gives 50 px, and density 2.0 gives 33.3,
     * rounded to 33 px.
     */
    public static int getSmallEmotionSize(){
        int size = 50;
        float density = AppInfo.getAppContext().getResources().getDisplayMetrics().density/3 ;
        return Math.round(density * size);
    }
}
