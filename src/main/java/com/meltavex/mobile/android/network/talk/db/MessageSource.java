/*
 * Tells a one-to-one message apart from a group message.
 */
package com.meltavex.mobile.android.network.talk.db;

public enum MessageSource {
    SINGLE, GROUP
}
