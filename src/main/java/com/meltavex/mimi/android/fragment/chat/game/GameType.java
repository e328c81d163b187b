/*
 * Declares an empty public class with no fields or methods.
 */
package com.meltavex.mimi.android.fragment.chat.game;

public class GameType {
}
