/*
 * An empty interface that ChatGameManager implements; it declares no members.
 */
package com.meltavex.mimi.android.fragment.chat.game;

public interface ChatGameState {
}
