/*
 * Empty final class with no fields or methods.
 */
package com.meltavex.mimi.android.soundrecord;

public final class Environment {
}
