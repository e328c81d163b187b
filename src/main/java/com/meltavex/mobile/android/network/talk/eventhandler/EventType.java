/*
 * Kinds of event message; each ordinal is used as a message's what.
 */
package com.meltavex.mobile.android.network.talk.eventhandler;

public enum EventType {
    ACTION, DB
}
