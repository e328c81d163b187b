/*
 * Empty class with no members; it only gives the locate package this type.
 */
package com.meltavex.mimi.android.locate;

public class RenrenLocation {

}
