/*
 * Holds the single NewsNotificationManager, created when this class is first initialized and
 * returned by getInstance.
 */
package com.meltavex.mimi.android.fragment.news;

class NewsNotificationManager$NewsNotificationManagerInstanceHolder {
    public static NewsNotificationManager instance = new NewsNotificationManager();

    private NewsNotificationManager$NewsNotificationManagerInstanceHolder() {
    }
}
