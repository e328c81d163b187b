/*
 * A list adapter over a list of FeedItem. After every change the list is re-sorted with
 * Collections.sort, because binarySearchItem needs it in that order. Pages arrive as a
 * SparseArrayCompat: FeedDataParser.KEY_LIST_A holds items to add, and FeedDataParser.KEY_LIST_B
 * holds items that only update existing entries matched by inboxId. Lookups by feedId scan the
 * list linearly instead. Likes and updates are recorded in modifiedFeeds and failed likes in
 * failedItems, and both are handed out live through getters. Row views are created and bound by a
 * FeedBaseConverter that holds a back reference to this adapter.
 */
package com.meltavex.mimi.android.fragment.feed;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.support.v4.util.SparseArrayCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.mimi.android.fragment.feed.data.FeedDataParser;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.fragment.feed.voice.FeedVoiceProgress;
import com.meltavex.mimi.android.fragment.feed.voice.FeedVoiceView;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mobile.android.img.recycling.view.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class FeedAdapter extends BaseAdapter
{
    /**
     * feedIds added through insertItem. removeItem takes an id out again when it removes that
     * item.
     */
    private HashSet itemIds = new HashSet();

    /**
     * feedId to FeedItem, filled when a like request fails and cleared per id by removeFailed.
     * Keys are boxed Long on both put and remove, so they match.
     */
    private HashMap failedItems = new HashMap();

    private Context mContext;

    private ArrayList items;

    private FeedBaseConverter converter;

    private ProgressDialog mProgressDialog;

    private int type;

    /**
     * Feeds changed here (likes, detail updates) by feedId, for the list to write back to its cache.
     */
    private LongSparseArray modifiedFeeds = new LongSparseArray();

    // 只保留类型为 1 或 2 的条目
    private void removeNonInboxItems()
    {
        if (items.size() != 0)
        {
            Iterator iterator = items.iterator();
            while (iterator.hasNext())
            {
                FeedItem feedItem = (FeedItem) iterator.next();
                if (feedItem.feedType != 2 && feedItem.feedType != 1)
                {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Linear scan, because the list is not ordered by feedId. Returns the first match, or -1 when
     * there is none.
     */
    private int indexOfItem(long feedId)
    {
        int count = items.size();
        for (int i = 0; i < count; ++i)
        {
            FeedItem feedItem = (FeedItem) items.get(i);
            if (feedItem.feedId == feedId)
            {
                return i;
            }
        }
        return -1;
    }

    private int binarySearchItem(long inboxId)
    {
        // The pivot only has inboxId set, so the lookup depends on the sort order comparing by
        // inboxId. A miss gives a negative value (-(insertion point) - 1), which callers treat as
        // no match.
        FeedItem pivot = new FeedItem();
        pivot.inboxId = inboxId;
        int index = Collections.binarySearch(items, pivot);
        return index;
    }

    public FeedAdapter(Context context)
    {
        this.mContext = context;
        items = new ArrayList();
        converter = new FeedBaseConverter(mContext);
        // The converter needs the adapter reference before getView is first called.
        converter.setAdapter(this);
    }

    public final void insertItem(int index, FeedItem feedItem)
    {
        if (feedItem != null)
        {
            if (items.size() < 0)
            {
                index = items.size();
            }
            // index must lie within 0..size or add throws. The sort that follows then decides the
            // item's final place.
            items.add(index, feedItem);
            itemIds.add(feedItem.feedId);
            Collections.sort(items);
            notifyDataSetChanged();
        }
    }

    // 解析和设置赞
    public final void onLikeResult(long feedId, JsonObject jsonObject)
    {
        // When handleResponse returns true, the item is recorded as failed and its like state is
        // left unchanged. Otherwise the like is toggled, e.g. liked=false with likeCount=5 becomes
        // liked=true with likeCount=6.
        if (ServiceError.handleResponse(jsonObject))
        {
            int index = indexOfItem(feedId);
            if (index >= 0 && index < items.size())
            {
                FeedItem feedItem = (FeedItem) items.get(index);
                failedItems.put(feedItem.feedId, feedItem);
            }
        }
        else
        {
            int index = indexOfItem(feedId);
            if (index >= 0 && index < items.size())
            {
                FeedItem feedItem = (FeedItem) items.get(index);
                boolean state = feedItem.liked;
                feedItem.liked = !state;
                if (feedItem.liked)
                {
                    ++feedItem.likeCount;
                }
                else
                {
                    --feedItem.likeCount;
                }
                modifiedFeeds.put(feedItem.feedId, feedItem);
                notifyDataSetChanged();
            }
        }
    }

    public final void setItems(SparseArrayCompat dataItem)
    {
        // The list is cleared even for null or empty input, so such a call leaves the adapter
        // empty.
        items.clear();
        if (dataItem != null && dataItem.size() != 0)
        {
            ArrayList publicDatas = (ArrayList) dataItem.get(FeedDataParser.KEY_LIST_A);
            if (publicDatas != null && publicDatas.size() > 0)
            {
                items.addAll(publicDatas);
            }
            // The list is sorted before the binary searches below, which need that order.
            // KEY_LIST_B items with no matching inboxId are dropped, never added.
            Collections.sort(items);
            ArrayList inboxDatas = (ArrayList) dataItem.get(FeedDataParser.KEY_LIST_B);
            if (inboxDatas != null && inboxDatas.size() > 0)
            {
                Iterator iterator = inboxDatas.iterator();
                while (iterator.hasNext())
                {
                    FeedItem feedItem = (FeedItem) iterator.next();
                    int index = binarySearchItem(feedItem.inboxId);
                    if (index >= 0 && index < getCount())
                    {
                        FeedItem dst = (FeedItem) items.get(index);
                        dst.updateFrom(feedItem);
                    }
                }
            }
        }
        // Positions held by the converter are reset because every row changed.
        converter.resetPositions();
        notifyDataSetChanged();
    }

    /**
     * 添加更多内容
     */
    public final void addResultPage(SparseArrayCompat dataItem, boolean isForward)
    {
        if (dataItem != null && dataItem.size() > 0)
        {
            // Updates from KEY_LIST_B are applied first, to items already shown, before the new
            // KEY_LIST_A items are added.
            ArrayList arrayList = (ArrayList) dataItem.get(FeedDataParser.KEY_LIST_B);
            if (arrayList != null && arrayList.size() > 0)
            {
                Iterator iterator = arrayList.iterator();
                while (iterator.hasNext())
                {
                    FeedItem feedItem = (FeedItem) iterator.next();
                    int index = binarySearchItem(feedItem.inboxId);
                    if (index >= 0 && index < getCount())
                    {
                        FeedItem dst = (FeedItem) this.items.get(index);
                        dst.updateFrom(feedItem);
                    }
                }
            }
            ArrayList adapterlist = (ArrayList) dataItem.get(FeedDataParser.KEY_LIST_A);
            if (adapterlist != null && adapterlist.size() > 0)
            {
                if (isForward)
                {
                    items.addAll(adapterlist);
                }
                else
                {
                    // Before prepending, items whose type is not 1 or 2 are removed. The final
                    // sort decides the order anyway, and being stable it keeps insertion order
                    // only among items that compare equal.
                    removeNonInboxItems();
                    items.addAll(0, adapterlist);
                }
            }
            Collections.sort(items);
            notifyDataSetChanged();
        }
    }

    /**
     * 用新数据更新已有的同 feedId 条目
     */
    public final void updateItem(FeedItem dataItem)
    {
        int index = indexOfItem(dataItem.feedId);
        if (index >= 0 && index < items.size())
        {
            // The updated item is recorded in modifiedFeeds so the cache can be written back. An
            // unknown feedId changes nothing.
            FeedItem dst = (FeedItem) items.get(index);
            dst.updateFrom(dataItem);
            modifiedFeeds.put(dst.feedId, dst);
            notifyDataSetChanged();
        }
    }

    /**
     * isForward 为 true 时追加到末尾，否则插入到开头
     */
    public final void addItems(ArrayList adapterlist, boolean isForward)
    {
        if (adapterlist != null && adapterlist.size() > 0)
        {
            if (isForward)
            {
                items.addAll(adapterlist);
            }
            else
            {
                // As in addResultPage, items of other types are dropped before a prepend, and the
                // sort then fixes positions.
                removeNonInboxItems();
                items.addAll(0, adapterlist);
            }
            Collections.sort(items);
            notifyDataSetChanged();
        }
    }

    public final HashMap getFailedItems()
    {
        return this.failedItems;
    }

    public final HashSet getItemIds()
    {
        return this.itemIds;
    }

    /**
     * Returns the inboxId of the first item of type 1 or 2, or 0 when there is none or the list is
     * empty. The local named inboxId actually holds the index, e.g. types [3,1,2] give index 1.
     */
    public final long getFirstId()
    {
        long feedId = 0;
        int count = getCount();
        if (count != 0)
        {
            long inboxId = -1;
            for (int i = 0; i < count; ++i)
            {
                int feedType = ((FeedItem) items.get(i)).feedType;
                if (feedType == 2 || feedType == 1)
                {
                    inboxId = i;
                    break;
                }
            }
            if (inboxId == -1)
            {
                feedId = 0;
            }
            else
            {
                feedId = ((FeedItem) items.get((int) inboxId)).inboxId;
            }
        }
        return feedId;
    }

    /**
     * 返回最后一条类型为 1 或 2 的条目的 inboxId，没有则返回 0
     */
    public final long getLastInboxId()
    {
        long feedId = 0;
        int count = getCount();
        if (count != 0)
        {
            long inboxId = -1;
            // Scans backwards, e.g. types [1,3,2,3] stop at index 2.
            for (int i = count - 1; i >= 0; --i)
            {
                int feedType = ((FeedItem) items.get(i)).feedType;
                if (feedType == 2 || feedType == 1)
                {
                    inboxId = i;
                    break;
                }
            }
            if (inboxId == -1)
            {
                feedId = 0;
            }
            else
            {
                feedId = ((FeedItem) items.get((int) inboxId)).inboxId;
            }
        }
        return feedId;
    }

    public final void dismissProgress()
    {
        // Does nothing when the dialog was never created. The dialog itself is kept so it can be
        // reused.
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
        }
    }

    public final void removeFailed(long feedId)
    {
        failedItems.remove(feedId);
    }

    /**
     * 替换全部条目
     */
    public final void replaceItems(ArrayList dataList)
    {
        items.clear();
        if (dataList != null && dataList.size() > 0)
        {
            // null or an empty list leaves the adapter empty.
            items.addAll(dataList);
        }
        Collections.sort(items);
        converter.resetPositions();
        notifyDataSetChanged();
    }

    /**
     * Only the first item with this feedId is removed, and its id is dropped from itemIds. With no
     * match the list is left untouched. Returns whether an item was removed.
     */
    public final boolean removeItem(long feedId)
    {
        if (items == null || items.size() != 0)
        {
            Iterator iterator = items.iterator();
            FeedItem feedItem = null;
            // The loop ends either on the first item with this feedId or with feedItem set to null
            // once the iterator runs out.
            do
            {
                if (!iterator.hasNext())
                {
                    feedItem = null;
                    break;
                }
                feedItem = (FeedItem) iterator.next();
            } while (feedItem.feedId != feedId);
            if (feedItem != null)
            {
                items.remove(feedItem);
                itemIds.remove(feedId);
                notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    public final boolean removeFeed(long feedId)
    {
        return removeItem(feedId);
    }

    /**
     * A deleted or reported feed leaves the list at once; the cache follows.
     */
    public final void markDeleted(long feedId)
    {
        removeItem(feedId);
    }

    /**
     * True when no item with this feedId is shown (any more).
     */
    public final boolean hasRemoved(long feedId)
    {
        return indexOfItem(feedId) < 0;
    }

    /**
     * Returns the live array, not a copy, so the caller can clear it after writing back.
     */
    public final LongSparseArray getModifiedFeeds()
    {
        return modifiedFeeds;
    }

    public final ArrayList getData()
    {
        // Returns the backing list itself. Changes made through it bypass sorting and
        // notifyDataSetChanged.
        return items;
    }

    /**
     * The names the circle lists use for the members above.
     */
    public final long getFirstFeedId() { return getFirstId(); }
    public final long getLastFeedId() { return getLastInboxId(); }
    public final long getLastId() { return getLastInboxId(); }
    /**
     * setData and replaceData both rebuild the list through setItems. addData and mergeData both
     * merge a page through addResultPage, and insertItems always appends.
     */
    public final void setData(SparseArrayCompat dataItem) { setItems(dataItem); }
    public final void replaceData(SparseArrayCompat dataItem) { setItems(dataItem); }
    public final void addData(SparseArrayCompat dataItem, boolean isForward) { addResultPage(dataItem, isForward); }
    public final void mergeData(SparseArrayCompat dataItem, boolean isForward) { addResultPage(dataItem, isForward); }
    public final void setFeedList(ArrayList dataList) { replaceItems(dataList); }
    public final void insertItems(ArrayList adapterlist) { addItems(adapterlist, true); }

    /**
     * The list this adapter serves, e.g. 4 for the friends feed.
     */
    public final void setType(int type)
    {
        this.type = type;
    }

    @Override
    public int getCount()
    {
        return this.items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        FeedItem item = (FeedItem) getItem(position);

        // A view is created only when there is none to recycle. Every row, new or recycled, is
        // bound again for its position.
        if (convertView == null)
        {
            convertView = converter.createView();
        }
        converter.bindView(item, convertView, position);
        return convertView;
    }

    public final void showUploadProgress(final String string)
    {
        // The dialog is built once, non-cancelable by back press or outside touch, and reused with
        // a fixed title and the given message.
        if (mProgressDialog == null)
        {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setTitle("上传通讯录");
        mProgressDialog.setMessage(string);
        // Any dismiss listener set earlier is cleared.
        mProgressDialog.setOnDismissListener(null);
        mProgressDialog.show();
    }

    /**
     * References to the views of one feed row, so binding can set them without looking each view
     * up again.
     */
    public static class FeedItemHolder
    {
        public RoundedImageView avatarView;

        public TextView nicknameView;

        public TextView dateView;

        public TextView contentView;

        public TextView countView;

        public TextView mTitleView;

        public LinearLayout footerLayout;

        // 自定义的方形布局
        public SquareLayout imageLayout;

        public ImageView picView;

        public ImageView videoIcon;

        public ImageView coverView;

        public ImageView flagIcon;

        public FeedVoiceView voiceView;

        public FeedVoiceProgress voiceProgress;

        public LinearLayout replyLayout;

        public TextView nameView;

        public ImageView playIcon;

        public ImageView thumbView;

        public TextView timeView;

        public TextView replyView;

        public Button shareButton;

        public Button replyButton;

        public Button likeButton;

        public TextView likeCountView;

        public TextView commentCountView;

        public ImageView moreIcon;

        public ImageView shareIcon;

        public LinearLayout actionBar;

        public Button deleteButton;

    }

}
