/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.meltavex.mimi.android.fragment.chat.game;

class ChatTopNewsManager$1 {
}
