/*
 * An empty final class with no members or behavior.
 */
package com.meltavex.mobile.android.network.talk;

public final class R$string {}
