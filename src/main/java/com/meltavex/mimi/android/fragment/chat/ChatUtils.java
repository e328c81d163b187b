/*
 * Static helpers for chat messages: long-press menu labels for each message type, copying to the
 * clipboard, reading an image's pixel size, turning URLs in text into clickable spans, and sizing
 * an image bubble.
 */
package com.meltavex.mimi.android.fragment.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.meltavex.mobile.android.network.talk.db.MessageType;
import com.meltavex.mobile.android.utils.AppInfo;
import com.meltavex.mobile.android.utils.AppMethods;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatUtils {

    /**
     * The labels mean copy and cancel for text, delete and cancel for images, and cancel alone for
     * any other type.
     */
    public static String[] getMenuLabels(MessageType type) {
        return type == MessageType.TEXT ? (new String[] {"复制", "取消"}) : (
                type == MessageType.IMAGE ? (new String[] {"删除", "取消"})
                : (new String[] {"取消"}));
    }

    public static void copyToClipboard(String text) {
        // Above API 11 the ClipData clipboard is used; API 11 and below fall back to
        // android.text.ClipboardManager.
        if (Build.VERSION.SDK_INT > 11) {
            ClipboardManager cm = (ClipboardManager)AppInfo.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("BiBi", text);
            cm.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager cm = (android.text.ClipboardManager)AppInfo.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(text);
        }
    }
    
    public static int[] getImageSize(String filepath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills in the dimensions and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        
        BitmapFactory.decodeFile(filepath, options);
        
        return new int[] {options.outWidth, options.outHeight};
    }
    
    /**
     * 将字符串转换成带有可点击的url的文本对象。
     */
    private static Pattern urlPattern = Pattern.compile(
            "(http://|https://|ftp://|www\\.)[a-zA-Z_0-9\\-]+(\\.[a-zA-Z_0-9\\-]+)+(/[#&\\-=?\\+%/\\.\\w]+)?[//]?(\\?([\\w]+=[\\w&]+)*)?", Pattern.CASE_INSENSITIVE);

    public static SpannableStringBuilder buildLinkText(Context context,
            String s, int color) {
        SpannableStringBuilder ssb = null;
        if (!TextUtils.isEmpty(s)) {
            ssb = new SpannableStringBuilder(s);
            Matcher matcher = urlPattern.matcher(s);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                String url = matcher.group();
                ssb.setSpan(new ChatUtils$1(color, url, context), start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ssb;
    }
    
    
    /**
     * Fits an image into a box whose longer side is 200 dp, after clamping height over width to
     * between 3/5 and 5/3. A zero width or height gives a 200 dp square. Example: if 200 dp is 400
     * px, a 100×400 image has its ratio of 4 clamped to 5/3 and comes out as 240×400, while a
     * 400×100 image has its ratio of 0.25 raised to 0.6 and comes out as 400×240.
     */
    public static int[] computeDisplaySize(int width, int height) {
        // 长宽比不超过5:3

        float maxHeight = AppMethods.dipToPx(200);

        float whratio = 1f;
        float maxRatio = 5 * 1f / 3;
        float minRatio = 3 * 1f / 5;

        int layoutH;
        int layoutW;
        int[] result = null;

        if (width != 0 && height != 0) {
            result = new int[2];
        } else {
            int size = Math.round(maxHeight);
            return new int[] {size, size}; 
        }
        
        whratio = 1f * height / width;
        
        if (whratio > maxRatio) {
            whratio = maxRatio;
        } else if (whratio < minRatio) {
            whratio = minRatio;
        }

        // A ratio of at least 1 means the clamped height is not less than the width, so the height
        // is pinned at the maximum and the width is scaled down; otherwise the width is pinned.
        boolean isShortImg = whratio >= 1f;

        if (isShortImg) {
            layoutW = Math.round(1f * maxHeight / whratio);
            layoutH = Math.round(maxHeight);
            result[0] = layoutW;
            result[1] = layoutH;
        } else {
            layoutW = Math.round(maxHeight);
            layoutH = Math.round(maxHeight * whratio);
            result[0] = layoutW;
            result[1] = layoutH;
        }
        return result;
    }
}
