/*
 * Backs the chat message list. The adapter keeps ChatItem objects in display order and decides
 * which of them show a time header by setting their pending flag in a scan from first to last.
 * Because each flag depends on the item before it, appending updates the flag for just the new
 * item, while prepending or replacing replays the scan over the whole list. Views are built and
 * filled by ChatBaseConverter in one of four view types chosen from the message type.
 */
package com.meltavex.mimi.android.fragment.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.meltavex.mimi.android.emotion.EmotionParseUtil;
import com.meltavex.mimi.android.fragment.chat.item.ChatBaseConverter;
import com.meltavex.mimi.android.fragment.chat.item.ChatItem;
import com.meltavex.mobile.android.img.recycling.LoadOptions;
import com.meltavex.mobile.android.network.talk.db.MessageType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChatListAdapter extends BaseAdapter {
    private static LoadOptions imageOptions = new LoadOptions();
    static {
        imageOptions.setRequestSize(220, 220);
    }
    
    private Context mContext;
    private ArrayList mItems;
    
    private ChatBaseConverter converter;
    
    private ListView listView;
    
    /**
     * Scan state for the time headers, describing the last item passed to updateTimeFlag: items
     * since the last header and that item's timestamp.
     */
    private int groupCount = 0;
    private long lastTimeStamp = 0;
    
    /**
     * Adjusted by each method that changes the list, so it follows mItems.size().
     */
    private int totalCount;
    
    public ChatListAdapter(Context context, ListView listView) {
        this.mContext = context;
        this.mItems = new ArrayList();
        this.converter = new ChatBaseConverter(this.mContext, this);
        this.listView = listView;
    }
    
    /**
     * Sets a header on the first item, on any item at least 300000 ms after the previous one, and
     * on the tenth item of a run without one. The gap is measured from the previous item, not from
     * the last header. Example: eleven messages one minute apart get headers on items 1 and 11,
     * since groupCount climbs from 1 to 9 over items 2 to 10. A first item with timestamp 0 leaves
     * lastTimeStamp at 0, so the next item is also treated as first.
     */
    private void updateTimeFlag(ChatItem item) {
        if (lastTimeStamp == 0) {
            item.pending = true;
            lastTimeStamp = item.message.timeStamp;
            groupCount = 0;
        } else {
            if ((item.message.timeStamp - lastTimeStamp) >= 300000) {
                // 超过5分钟的消息，显示时间
                item.pending = true;
                lastTimeStamp = item.message.timeStamp;
                groupCount = 0;
            } else {
                lastTimeStamp = item.message.timeStamp;
                if (groupCount >= 9) {
                    groupCount = 0;
                    item.pending = true;
                } else {
                    groupCount += 1;
                    item.pending = false;
                }
            }
        }
    } 
    
    /**
     * Resets the scan state before replaying it, so flags come out as if the items had been added
     * one by one in list order.
     */
    private void recomputeTimeFlags() {
        groupCount = 0;
        lastTimeStamp = 0;
        for (ChatItem item : (ArrayList<ChatItem>)this.mItems) {
            updateTimeFlag(item);
        }
    }

    public final ListView getListView() {
        return listView;
    }

    public final int getTotalCount() {
        return totalCount;
    }

    /**
     * Appends at the end only, which is why the running scan state can be reused; null items are
     * ignored.
     */
    public final void addItem(ChatItem item) {
        if(item != null){
            mItems.add(item);
            totalCount += 1;
            updateTimeFlag(item);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first item whose message localId equals the argument. localId must not be
     * null once the list has items, since equals is called on it.
     */
    public final void removeItemByLocalId(String localId) {
        if (mItems == null || mItems.size() == 0) {
            return;
        }
        Iterator<ChatItem> iter = mItems.iterator();
        ChatItem toRemove = null;
        while (iter.hasNext()) {
            ChatItem temp = iter.next();
            if (localId.equals(temp.message.localId)) {
                toRemove = temp;
                break;
            }
        }
        
        if (toRemove != null) {
            totalCount -= 1;
            mItems.remove(toRemove);
            notifyDataSetChanged();
        }        
    }    

    public final void prependItems(List talkItems) {
        if (talkItems != null && talkItems.size() > 0) {
            // New items go before the existing ones in the order given, so flags for the older
            // items can change and are recomputed.
            mItems.addAll(0, talkItems);
            totalCount += talkItems.size();
            recomputeTimeFlags();
            notifyDataSetChanged();
        }
    }
    
    public final void replaceItems(List talkItems) {
        // A null or empty list leaves the adapter empty.
        mItems.clear();
        
        if (talkItems != null && talkItems.size() > 0) {
            mItems.addAll(talkItems);
        }
        totalCount = mItems.size();
        recomputeTimeFlags();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public int getViewTypeCount() {
        // Matches the four values 0 to 3 that getItemViewType returns.
        return 4;
    }
    
    @Override
    public int getItemViewType(int position) {
        ChatItem item = (ChatItem)mItems.get(position);
        // 0 is plain text, 3 is text made only of emotions, 1 is an image and 2 is an info
        // message; any other message type falls back to 0.
        int viewType = 0;
        if (item.message.type == MessageType.TEXT) {
            if (EmotionParseUtil.isEmotionOnly(item.message.data0)) {
                viewType = 3;
            } else {
                viewType = 0;
            }
        } else if (item.message.type == MessageType.IMAGE) {
            viewType = 1;
        } else if (item.message.type == MessageType.INFO) {
            viewType = 2;
        }
        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatItem item = (ChatItem)mItems.get(position);
        int viewType = getItemViewType(position);
        // A recycled view comes from an item of the same view type, so only new views need
        // creating, while binding runs on every call.
        if (convertView == null) {
            convertView = converter.createView(viewType);
        }
        
        converter.bindView(item, convertView, position, viewType);

        return convertView;
    }

}
