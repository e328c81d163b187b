/*
 * Implemented by the host activity to receive tool ids, emotion tags and the dismiss call from the
 * tools fragment.
 */
package com.meltavex.mimi.android.fragment.chat;

public interface ChatToolsFragment$OnToolsInteractionListener {

    void onToolSelected(String s);

    void onToolsDismiss();

    void onEmotionInput(String s);
}
