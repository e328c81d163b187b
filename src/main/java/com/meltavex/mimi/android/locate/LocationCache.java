/*
 * Keeps one location in the "MY_PREF" preferences as the string
 * latitude_longitude_deflect_timestamp under "LatLonTime". load parses it and judges validity by
 * its age, and save writes it back. BaseLocationImpl opens the same preference file and removes
 * the key when it reports a new position.
 */
package com.meltavex.mimi.android.locate;

import android.content.Context;
import android.content.SharedPreferences;

public class LocationCache {

    /**
     * These 255000000 defaults remain when nothing usable is stored, and save refuses a cache that
     * still holds that value in either coordinate.
     */
    public long latitude = 255000000;
    public long longitude = 255000000;
    public int deflect = 0;
    public long timestamp = 0L;
    public boolean isValid = false;

    static {
        String[] keys = {"lbslat", "lbslon", "lbslocateObj", "lbsneed2deflect", "needWait", "lbsuseCache"};
    }

    public static LocationCache load(Context mContext, Long maxAge) {
        final SharedPreferences preferences = mContext.getSharedPreferences(
                "MY_PREF", Context.MODE_PRIVATE);
        LocationCache cache = new LocationCache();
        String dataString = preferences.getString("LatLonTime", null);
        cache.isValid = false;
        if (dataString != null) {
            // stored as latitude_longitude_deflect_timestamp
            String[] datas = dataString.split("_");
            // Any other part count leaves the defaults and isValid false; a non-numeric part makes
            // valueOf throw NumberFormatException.
            if (datas != null && datas.length == 4) {
                cache.latitude = Long.valueOf(datas[0]);
                cache.longitude = Long.valueOf(datas[1]);
                cache.deflect = Integer.valueOf(datas[2]);
                cache.timestamp = Long.valueOf(datas[3]);
                // maxAge can only widen the window. With maxAge 60000 and an entry 120000 ms old,
                // the first test fails, but 120000 <= 300000 still marks the entry valid.
                if (maxAge != null && System.currentTimeMillis() - cache.timestamp <= maxAge) {
                    cache.isValid = true;
                } else if (System.currentTimeMillis() - cache.timestamp <= BaseLocationImpl.cacheValidMillis){
                	cache.isValid = true;
                }
            }
        }
        return cache;
    }

    @Override
    public String toString() {
        return "lat = " + latitude + " lon = " + longitude + " need2deflect " + deflect + "valid " + isValid;
    }

    public synchronized static void save(LocationCache cache, Context mContext) {
        if (cache == null || cache.latitude == 255000000 || cache.longitude == 255000000) {
            return;
        }
        final SharedPreferences preferences = mContext.getSharedPreferences(
                "MY_PREF", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        // Example: latitude 39900000, longitude 116400000, deflect 0 and timestamp 5000 are stored
        // as "39900000_116400000_0_5000".
        editor.putString("LatLonTime", new StringBuffer().append(cache.latitude)
                .append("_").append(cache.longitude).append("_").append(cache.deflect)
                .append("_").append(cache.timestamp).toString());
        editor.commit();
    }

}
