/*
 * Feeds the grid of session tools, whose list comes from SessionToolsManager.createSessionTools
 * when the adapter is built. Each cell reuses a cached holder and is filled from its tool item
 * with a name, an icon and a click listener that forwards to itemClickListener. Whether the cell's
 * divider shows depends only on its position.
 */
package com.meltavex.mimi.android.fragment.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import java.util.ArrayList;

public class ChatToolsAdapterOne extends BaseAdapter {

    private Context mContext;
    
    private ArrayList tools;
    
    /**
     * Package-private so the per-cell click listener can read it; null means clicks are ignored.
     */
    ChatToolsAdapterOne$OnToolsItemClickListener itemClickListener;
    
    public ChatToolsAdapterOne(Context context) {
        mContext = context;
        tools = SessionToolsManager.createSessionTools();
    }
    
    public final void setItemClickListener(ChatToolsAdapterOne$OnToolsItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getCount() {
        return tools.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatToolsAdapterOne$ToolsHolder holder = null;
        if (convertView == null) {
            holder = new ChatToolsAdapterOne$ToolsHolder();
            convertView = View.inflate(mContext, R.layout.chat_tools_item, null);
            holder.container = (LinearLayout)convertView;
            holder.iconView = (ImageView)convertView.findViewById(R.id.icon);
            holder.nameView = (TextView)convertView.findViewById(R.id.name);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (ChatToolsAdapterOne$ToolsHolder)convertView.getTag();
        }

        SessionToolsManager.SessionToolItem item = (SessionToolsManager.SessionToolItem)tools.get(position);
        holder.nameView.setText(item.name);
        holder.iconView.setImageResource(item.iconResId);
        // A new listener is attached on each bind because a recycled cell may now show a different
        // tool.
        holder.container.setOnClickListener(new ChatToolsAdapterOne$1(this, item));
        
        // The divider shows at position 0 and at every position not divisible by 3. Example:
        // positions 0, 1, 2, 4 and 5 show it, while 3 and 6 hide it.
        boolean isRightItem = (position == 0) || (position % 3 > 0);
        holder.divider.setVisibility(isRightItem ? View.VISIBLE : View.GONE);
        return convertView;
    }

}
