/*
 * Tells whether a message went to the server or came from it.
 */
package com.meltavex.mobile.android.network.talk.db;

public enum MessageDirection {
    SEND_TO_SERVER, RECV_FROM_SERVER
}
