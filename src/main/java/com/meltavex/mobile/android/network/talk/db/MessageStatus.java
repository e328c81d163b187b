/*
 * Tracks an outgoing message as in progress, delivered or failed.
 */
package com.meltavex.mobile.android.network.talk.db;

public enum MessageStatus {
    SEND_ING, SEND_SUCCESS, SEND_FAILED
}
