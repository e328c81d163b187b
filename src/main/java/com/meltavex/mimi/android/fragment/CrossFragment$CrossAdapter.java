/*
 * Backs the cross list with one flat list of FeedCircleItem rows, in which section headers are
 * items too, marked by state TYPE_IMAGE. The history section is inserted at the front while the
 * guess and hot sections are appended, so history stays on top whichever request returns first.
 * historyCount tracks the remaining history rows, which lets removeCircle drop the history header
 * together with the last entry. getView picks one of two layouts per row by view type and rebinds
 * text, visibility and click listeners on every call.
 */
package com.meltavex.mimi.android.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.fragment.feed.data.FeedCircleItem;

import java.util.ArrayList;
import java.util.Iterator;

class CrossFragment$CrossAdapter extends BaseAdapter{
    private ArrayList mItems = new ArrayList();
    final CrossFragment fragment;
    /**
     * Number of history rows currently in mItems; addHistoryCircles sets it and removeCircle
     * decrements it.
     */
    private int historyCount = 0;
    
    CrossFragment$CrossAdapter(CrossFragment fragment) {
        this.fragment= fragment;
    }

    public final void addHotCircles(ArrayList list) {
        // A null or empty list adds nothing, so a section header is added only together with its
        // rows.
        if (list != null && list.size() > 0) {
            FeedCircleItem item = new FeedCircleItem();
            item.state = FeedCircleItem.TYPE_IMAGE;
            item.content = "热门圈子";
            mItems.add(item);
            mItems.addAll(list);
            notifyDataSetChanged();
        }
    }

    public final void addGuessCircles(ArrayList list) {
        if (list != null && list.size() > 0) {
            FeedCircleItem item = new FeedCircleItem();
            item.state = FeedCircleItem.TYPE_IMAGE;
            item.content = "猜你喜欢";
            mItems.add(item);
            mItems.addAll(list);
            notifyDataSetChanged();
        }
    }

    public final void addHistoryCircles(ArrayList list) {
        if (list != null && list.size() > 0) {
            FeedCircleItem item = new FeedCircleItem();
            item.state = FeedCircleItem.TYPE_IMAGE;
            item.content = "穿越历史";
            // The header goes to index 0 and the rows to 1..n, ahead of anything already appended.
            // Example: [guess header, g1] plus history h1, h2 gives [history header, h1, h2, guess
            // header, g1].
            mItems.add(0, item);
            mItems.addAll(1, list);
            historyCount = list.size();
            notifyDataSetChanged();
        }
    }

    public final void removeCircle(long circleId) {
        FeedCircleItem remove = null;
        for (Iterator localIterator = mItems.iterator(); localIterator.hasNext();) {
            FeedCircleItem item = (FeedCircleItem) localIterator.next();
            // Matches on both the id and state 0, the state parseCircles gives history items; the
            // first match wins.
            if (item.timestamp == circleId && item.state == 0) {
                remove = item;
                break;
            }
        }
        if (remove != null) {
            mItems.remove(remove);
            // Example: two history rows give historyCount 2; the first removal leaves 1 and keeps
            // the header, and the second reaches 0.
            historyCount--;
            // the history header is the first item; drop it with the last history entry
            if (historyCount == 0) {
                mItems.remove(0);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows get view type 0 and every other row type 1; getViewTypeCount must stay in
        // step with this.
        return ((FeedCircleItem) mItems.get(position)).state == FeedCircleItem.TYPE_IMAGE ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // With two types declared, ListView hands a recycled view back only to a row of the same
        // type, so a header layout is never bound as a circle row.
        return 2;
    }

    @Override
    public int getCount() {
        return mItems.size();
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
        View v = null;
        CrossFragment$CrossAdapter$Holder holder = null;
        int type = getItemViewType(position);
        if (convertView == null) {
            holder = new CrossFragment$CrossAdapter$Holder(this);
            if (type == 0) {
                v = View.inflate(this.fragment.getActivity(), R.layout.item_cross_title, null);
                holder.titleView = (TextView) v.findViewById(R.id.action_title_text);
            } else {
                v = View.inflate(this.fragment.getActivity(), R.layout.item_cross_circle, null);
                holder.titleView = (TextView) v.findViewById(R.id.title_text);
                holder.actionView = (TextView) v.findViewById(R.id.action_text);
                holder.arrowView = (ImageView) v.findViewById(R.id.item_arrow);
                holder.itemLayout = (RelativeLayout) v.findViewById(R.id.item_layout);
            }
            v.setTag(holder);
        } else {
            holder = (CrossFragment$CrossAdapter$Holder) convertView.getTag();
            v = convertView;
        }
        FeedCircleItem item = (FeedCircleItem) mItems.get(position);
        if (type == 0) {
            holder.titleView.setText(item.content);
        } else {
            // State 0 marks a history row, which shows the action text that removes it instead of
            // the arrow.
            if (item.state == 0) {
                holder.titleView.setText(item.content);
                holder.actionView.setVisibility(View.VISIBLE);
                holder.actionView.setOnClickListener(new CrossFragment$CrossAdapter$1(this, item));
                holder.arrowView.setVisibility(View.GONE);
            } else if (item.state == FeedCircleItem.TYPE_TEXT) {
                holder.titleView.setText(item.content);
                holder.actionView.setVisibility(View.GONE);
                holder.arrowView.setVisibility(View.VISIBLE);
            } else if (item.state == FeedCircleItem.TYPE_VOICE) {
                holder.titleView.setText(item.content);
                holder.actionView.setVisibility(View.GONE);
                holder.arrowView.setVisibility(View.VISIBLE);
            }
            // A new listener is created on every bind because a recycled view may now show another
            // item; every non-header row opens its circle feed.
            holder.itemLayout.setOnClickListener(new CrossFragment$CrossAdapter$2(this, item));
        }

        return v;
    }
}
