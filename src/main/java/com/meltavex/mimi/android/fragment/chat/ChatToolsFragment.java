/*
 * Hosts the panel shown under the chat input. showPanel swaps the content of the wrapper layout
 * between a tools panel and an emotion panel, each created on first use and then kept. Clicks from
 * those panels reach this fragment through registerListener and are passed to the host activity
 * when it implements the interaction interface. showPanel uses wrapperLayout, so it needs
 * onCreateView to have run first.
 */
package com.meltavex.mimi.android.fragment.chat;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.emotion.EmotionIconAdapterOne;
import com.meltavex.mimi.android.emotion.EmotionPanel;
import com.meltavex.mimi.android.fragment.chat.views.ChatToolsContainer;
import com.meltavex.mimi.android.fragment.chat.views.ChatToolsPanel;
import com.meltavex.mimi.android.fragment.chat.views.ChatToolsWrapperLayout;

public class ChatToolsFragment extends Fragment implements EmotionIconAdapterOne.OnEmotionDeleteClickListener,
        EmotionIconAdapterOne.OnEmotionItemClickListener,
        ChatToolsAdapterOne$OnToolsItemClickListener {

    // -1: none, 1: tools panel, 2: emotion panel
    private int currentPanel = -1;
    
    /**
     * Set only when the attached activity implements the interface and cleared on detach, so
     * callbacks after detach go nowhere.
     */
    private ChatToolsFragment$OnToolsInteractionListener interactionListener;
    
    private ChatToolsContainer emotionPanel;

    private ChatToolsContainer toolsPanel;

    private ChatToolsWrapperLayout wrapperLayout;

    @Override
    public final void onDeleteClick() {
        if (interactionListener != null) {
            interactionListener.onToolsDismiss();
        }
    }

    @Override
    public final void onItemClick(String tag) {
        if (interactionListener != null) {
            interactionListener.onEmotionInput(tag);
        }
    }

    @Override
    public final void onToolItemClick(SessionToolsManager.SessionToolItem item) {
        if (interactionListener != null) {
            interactionListener.onToolSelected(item.id);
        }
    }

    public final int getCurrentPanel() {
        return currentPanel;
    }

    public final void showPanel(int panel) {
        // Asking for the panel already recorded does nothing, so its view is not rebuilt. A value
        // of -1, or any value other than 1 or 2, is only recorded and leaves the current view in
        // place.
        if (currentPanel != panel) {
            currentPanel = panel;
            if (currentPanel != -1) {
                if (panel == 1) {
                    if (toolsPanel == null) {
                        toolsPanel = new ChatToolsPanel();
                    }
                    // The wrapper is cleared so that only one panel shows. The tools panel is laid
                    // out without full height, while the emotion panel below uses full height.
                    wrapperLayout.removeAllViews();
                    wrapperLayout.setUseFullHeight(false);
                    // createView runs on every switch, even for a panel object that is being
                    // reused.
                    wrapperLayout.addView(toolsPanel.createView(getActivity()));
                    
                    toolsPanel.registerListener(this, ChatToolsAdapterOne$OnToolsItemClickListener.class);
                } else if (panel == 2) {
                    if (emotionPanel == null) {
                        emotionPanel = new EmotionPanel();
                    }
                    wrapperLayout.removeAllViews();
                    wrapperLayout.setUseFullHeight(true);
                    wrapperLayout.addView(emotionPanel.createView(getActivity()));
                    
                    // The emotion panel gets this fragment registered once for each of its two
                    // listener interfaces.
                    emotionPanel.registerListener(this, EmotionIconAdapterOne.OnEmotionItemClickListener.class);
                    emotionPanel.registerListener(this, EmotionIconAdapterOne.OnEmotionDeleteClickListener.class);
                }
            }
        }    
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ChatToolsFragment$OnToolsInteractionListener) {
            interactionListener = (ChatToolsFragment$OnToolsInteractionListener)activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        wrapperLayout = (ChatToolsWrapperLayout)inflater.inflate(R.layout.fragment_chat_tools, container, false);
        return wrapperLayout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

}
