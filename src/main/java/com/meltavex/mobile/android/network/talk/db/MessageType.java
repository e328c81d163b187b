/*
 * Kinds of stored message. Each kind is paired with the richbody type it is sent under, and TEXT
 * and IMAGE both use dialog.
 */
package com.meltavex.mobile.android.network.talk.db;

public enum MessageType {
    TEXT("dialog"), IMAGE("dialog"), INFO("info"), OTHER("other");

    private final String richbodyType;

    MessageType(String richbodyType) {
        this.richbodyType = richbodyType;
    }

    /**
     * The richbody@type a message of this type is sent with.
     */
    public String getRichbodyType() {
        return richbodyType;
    }
}
