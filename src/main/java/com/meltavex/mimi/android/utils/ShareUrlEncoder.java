/*
 * Builds share codes by base-61 encoding an id with Base61Encoder and, when the channel name is
 * known, appending 'V' and the channel's number. A static block fills the id-to-name table and
 * then derives the reverse table from it.
 */
package com.meltavex.mimi.android.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ShareUrlEncoder {
    
    private static final Map SHARE_NAMES_BY_ID = new HashMap();

    private static final Map ID_BY_SHARE_NAME = new HashMap();

    static {
        SHARE_NAMES_BY_ID.put(1, "outshare_renren");
        SHARE_NAMES_BY_ID.put(2, "outshare_renrenchat");
        SHARE_NAMES_BY_ID.put(3, "outshare_pengyouquan");
        SHARE_NAMES_BY_ID.put(4, "outshare_weixin");
        SHARE_NAMES_BY_ID.put(5, "outshare_weibo");
        SHARE_NAMES_BY_ID.put(6, "outshare_duanxin");
        SHARE_NAMES_BY_ID.put(7, "outshare_qq");
        SHARE_NAMES_BY_ID.put(8, "outshare_qzone");
        
        // The reverse map is built by iterating the forward one, so both stay consistent as
        // entries are added. Duplicate names would leave only one of their ids.
        Iterator it = SHARE_NAMES_BY_ID.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            ID_BY_SHARE_NAME.put(entry.getValue(), entry.getKey());
        }
    }
    
    /**
     * For example, id 62 with "outshare_qq" gives "BBV7", while an unknown or null name gives just
     * "BB".
     */
    public static String encodeWithShareId(long id, String shareName) {
        String code = Base61Encoder.encode(id);
        Integer shareId = (Integer) ID_BY_SHARE_NAME.get(shareName);
        if (shareId != null) {
            return code + 'V' + shareId;
        } else {
            return code;
        }
    }
    
}
