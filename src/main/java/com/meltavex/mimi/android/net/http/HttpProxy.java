package com.meltavex.mimi.android.net.http;

/**
 * Final, with no members.
 */
public final class HttpProxy {

}
