/*
 * Finds bracketed emoticon text such as "[哭]" and attaches EmotionIconSpan icons over it. Only
 * names present in EmotionManager.emotionIcons get an icon. isEmotionOnly tests whether a whole
 * string is a single bracketed token.
 */
package com.meltavex.mimi.android.emotion;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmotionParseUtil {

    /**
     * Matches '[', then one or more ASCII letters, digits or CJK characters in the range
     * 4E00–9FA5, then ']'. The lazy quantifier stops at the first ']'.
     */
    public static final Pattern EMOTION_PATTERN = Pattern.compile("\\[[a-zA-Z0-9\u4e00-\u9fa5]+?\\]");
    /**
     * Anchored at both ends, so only a complete single token matches. The group captures the name
     * without brackets.
     */
    private static Pattern EXACT_EMOTION_PATTERN = Pattern.compile("^\\[([a-zA-Z0-9\\u4e00-\\u9fa5]+?)\\]$");
    
    /**
     * judge whether the origin string is an emotion string only.
     */
    public static boolean isEmotionOnly(String origin) {
        // With ^ and $ anchors, find acts as a full match. "[哭]" gives true, while "a[哭]" and
        // "[哭][哭]" give false.
        return EXACT_EMOTION_PATTERN.matcher(origin).find();
    }
    /**
     * Add emotion icon spans to the text.
     * A scale of zero or less uses the large emotion size.
     */
    public static SpannableStringBuilder addEmotionSpans(Context context, SpannableStringBuilder text,
            int scale) {
        // The spans are set on the builder passed in, which is also returned, so the caller's
        // object is changed.
        String plainText = text.toString();
        if (!TextUtils.isEmpty(plainText)) {
            Matcher m = EMOTION_PATTERN.matcher(plainText);
            // A positive scale is used directly as the pixel size. Zero or less uses
            // getLargeEmotionSize.
            int size = scale;
            if (scale <= 0){
                size = EmotionManager.getLargeEmotionSize();
            }
            while (m.find()) {
                String matchedGroup = m.group();
                // Text that fits the pattern but has no icon, such as "[abc]", is left as plain
                // text.
                if (EmotionManager.emotionIcons.containsKey(matchedGroup)) {
                    int resourceId = (Integer) EmotionManager.emotionIcons.get(matchedGroup);
                    // The span covers the whole bracketed token, brackets included.
                    // EXCLUSIVE_EXCLUSIVE keeps it from growing over text typed at either edge.
                    text.setSpan(new EmotionIconSpan(context, resourceId, size), m.start(), m.end(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return text;
    }
}
