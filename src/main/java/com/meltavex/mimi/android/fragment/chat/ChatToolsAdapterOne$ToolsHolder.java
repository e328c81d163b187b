/*
 * Caches one tool cell's subviews, stored as the cell's tag so recycled cells skip the lookups.
 */
package com.meltavex.mimi.android.fragment.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ChatToolsAdapterOne$ToolsHolder {
    LinearLayout container;
    ImageView iconView;
    TextView nameView;
    View divider;
}
