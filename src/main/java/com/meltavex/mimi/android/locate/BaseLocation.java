/*
 * Marker interface with no members; BaseLocationImpl implements it.
 */
package com.meltavex.mimi.android.locate;

public interface BaseLocation {
}
