/*
 * Backs a search result list in which each row shows two FeedItems side by side. setItems and
 * addItems change the backing list, getCount turns the item count into a row count, and getView
 * binds items 2i and 2i+1 to the left and right cells, reusing recycled rows through the holder
 * kept in their tag. A filled cell shows author, counts, a tag or duration badge and a cover, and
 * opens the item's comment screen on tap; cells past the end of the list are blanked.
 */
package com.meltavex.mimi.android.fragment.feed.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.fragment.feed.SquareLayout;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.fragment.feed.detail.FeedCommentActivity;
import com.meltavex.mimi.android.fragment.publish.SysFeedBgManager;
import com.meltavex.mimi.android.utils.Methods;
import com.meltavex.mobile.android.img.recycling.LoadOptions;
import com.meltavex.mobile.android.img.recycling.RecyclingUtils$Scheme;
import com.meltavex.mobile.android.img.recycling.view.RoundedImageView;

import java.util.ArrayList;
import java.util.HashSet;

public class FeedSearchAdapter extends BaseAdapter {
    /**
     * Resource ids for the left (index 0) and right (index 1) cell; each table lines up with the
     * matching array in FeedSearchAdapter$FeedSearchHolder.
     */
    private static final int[] itemLayoutIds = {R.id.left_item_layout, R.id.right_item_layout};
    private static final int[] coverImageIds = {R.id.cover_left_img, R.id.cover_right_img};
    private static final int[] tagTextIds = {R.id.tag_left_text, R.id.tag_right_text};
    private static final int[] commentCountIds = {R.id.left_comment_count_text, R.id.right_comment_count_text};
    private static final int[] viewCountIds = {R.id.left_view_count_text, R.id.right_view_count_text};
    private static final int[] authorNameIds = {R.id.left_author_text, R.id.right_author_text};
    private static final int[] durationLayoutIds = {R.id.duration_left_layout, R.id.duration_right_layout};
    private static final int[] durationIds = {R.id.duration_left_text, R.id.duration_right_text};
    Context mContext;
    private HashSet itemSet = new HashSet();
    private ArrayList items;
    /**
     * Read once in the constructor; half of it is the requested decode size of each cover, since
     * two cells share the screen width.
     */
    private int screenWidth;

    public FeedSearchAdapter(Context context) {
        this.mContext = context;
        this.items = new ArrayList();
        this.screenWidth = this.mContext.getResources().getDisplayMetrics().widthPixels;
    }

    public final HashSet getItemSet() {
        return this.itemSet;
    }

    /**
     * Replaces the whole list. A null or empty argument leaves it empty, and the list is notified
     * in every case so stale rows disappear.
     */
    public final void setItems(ArrayList list) {
        this.items.clear();
        if (list != null && list.size() > 0) {
            this.items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends only; unlike setItems, a null or empty argument changes nothing and triggers no
     * refresh.
     */
    public final void addItems(ArrayList list) {
        if (list != null && list.size() > 0) {
            this.items.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override // android.widget.Adapter
    public int getCount() {
        // Two items per row, rounded up so an odd last item gets its own row: 5 items give
        // ceil(2.5) = 3 rows, 4 give 2, an empty list gives 0.
        return (int) Math.ceil((((float) this.items.size()) * 1.0f) / 2.0f);
    }

    @Override // android.widget.Adapter
    public Object getItem(int i) {
        return null;
    }

    @Override // android.widget.Adapter
    public long getItemId(int i) {
        return 0;
    }

    @Override // android.widget.Adapter
    public View getView(final int i, View view, ViewGroup viewGroup) {
        FeedSearchAdapter$FeedSearchHolder feedSearchHolder;
        // No recycled row: inflate one and look up both cells' views once, so later reuses only
        // read the holder from the tag.
        if (view == null) {
            FeedSearchAdapter$FeedSearchHolder feedSearchHolder2 = new FeedSearchAdapter$FeedSearchHolder(this);
            view = LayoutInflater.from(this.mContext).inflate(R.layout.feed_search_list_item, null);
            for (int i2 = 0; i2 < 2; i2++) {
                feedSearchHolder2.itemLayouts[i2] = (SquareLayout) view.findViewById(itemLayoutIds[i2]);
                feedSearchHolder2.coverImages[i2] = (RoundedImageView) view.findViewById(coverImageIds[i2]);
                feedSearchHolder2.commentCounts[i2] = (TextView) view.findViewById(commentCountIds[i2]);
                feedSearchHolder2.viewCounts[i2] = (TextView) view.findViewById(viewCountIds[i2]);
                feedSearchHolder2.tagTexts[i2] = (TextView) view.findViewById(tagTextIds[i2]);
                feedSearchHolder2.authorNames[i2] = (TextView) view.findViewById(authorNameIds[i2]);
                feedSearchHolder2.durationLayouts[i2] = (RelativeLayout) view.findViewById(durationLayoutIds[i2]);
                feedSearchHolder2.durations[i2] = (TextView) view.findViewById(durationIds[i2]);
            }
            view.setTag(feedSearchHolder2);
            feedSearchHolder = feedSearchHolder2;
        } else {
            feedSearchHolder = (FeedSearchAdapter$FeedSearchHolder) view.getTag();
        }
        // Items left for this row, capped at two. With 5 items, row 2 gets 5 - 4 = 1, so only the
        // left cell is filled and the loop below blanks the right one.
        int size2 = this.items.size() - (i * 2);
        if (size2 >= 2) {
            size2 = 2;
        }
        for (int i3 = 0; i3 < size2; i3++) {
            final FeedItem feedItem = (FeedItem) this.items.get((i * 2) + i3);
            // A reused row may have had its cover hidden by the blanking loop below, so each
            // filled cell makes its views visible (0) again.
            feedSearchHolder.itemLayouts[i3].setVisibility(0);
            feedSearchHolder.commentCounts[i3].setVisibility(0);
            feedSearchHolder.viewCounts[i3].setVisibility(0);
            feedSearchHolder.authorNames[i3].setVisibility(0);
            feedSearchHolder.coverImages[i3].setVisibility(0);
            SquareLayout squareLayout = feedSearchHolder.itemLayouts[i3];
            TextView textView = feedSearchHolder.authorNames[i3];
            TextView textView2 = feedSearchHolder.tagTexts[i3];
            TextView textView3 = feedSearchHolder.viewCounts[i3];
            TextView textView4 = feedSearchHolder.commentCounts[i3];
            RoundedImageView roundedImageView = feedSearchHolder.coverImages[i3];
            RelativeLayout relativeLayout = feedSearchHolder.durationLayouts[i3];
            TextView textView5 = feedSearchHolder.durations[i3];
            // The listener captures this cell's item, so a tap opens FeedCommentActivity for the
            // item shown even after the row is reused.
            squareLayout.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view2) {
                    FeedCommentActivity.startDefault(FeedSearchAdapter.this.mContext, feedItem, false);
                }
            });
            // Type 2 shows the item's first tag and hides the duration badge (8 is GONE); type 1
            // hides the tag and shows the duration, so 15 reads "15s". Other types do not touch
            // either view.
            if (feedItem.type == 2) {
                textView2.setVisibility(0);
                textView2.setText(feedItem.getTagText(0));
                relativeLayout.setVisibility(8);
            } else if (feedItem.type == 1) {
                textView2.setVisibility(8);
                relativeLayout.setVisibility(0);
                textView5.setText(feedItem.duration + "s");
            }
            textView.setText(feedItem.from);
            textView3.setText(Methods.formatCount(feedItem.playCount, 1));
            // Icons are set on every bind because the blanking loop strips them from unused cells.
            textView3.setCompoundDrawablesWithIntrinsicBounds(this.mContext.getResources().getDrawable(R.drawable.feed_timeline_ic_play), null, null, null);
            textView4.setText(Methods.formatCount(feedItem.commentCount, 1));
            textView4.setCompoundDrawablesWithIntrinsicBounds(this.mContext.getResources().getDrawable(R.drawable.feed_timeline_ic_comment), null, null, null);
            // With a URL the cover loads at half screen width square, showing the default feed
            // image while loading or on failure. Without one, SysFeedBgManager maps sysBgId to a
            // placeholder and a background drawable, and that drawable is loaded through the
            // drawable scheme.
            if (!TextUtils.isEmpty(feedItem.imageUrl)) {
                LoadOptions loadOptions = new LoadOptions();
                loadOptions.loadingResId = R.drawable.feed_timeline_default;
                loadOptions.failResId = R.drawable.feed_timeline_default;
                loadOptions.setSize(this.screenWidth / 2, this.screenWidth / 2);
                roundedImageView.loadImage(feedItem.imageUrl, loadOptions, null);
            } else {
                int placeholderRes = SysFeedBgManager.getInstance().getPlaceholderRes(feedItem.sysBgId);
                int bgRes = SysFeedBgManager.getInstance().getBgRes(feedItem.sysBgId);
                LoadOptions loadOptions2 = new LoadOptions();
                loadOptions2.loadingResId = placeholderRes;
                loadOptions2.failResId = bgRes;
                roundedImageView.loadImage(RecyclingUtils$Scheme.DRAWABLE.wrap(String.valueOf(bgRes)), loadOptions2, null);
            }
        }
        // Blanks cells with no item (none for a full row, the right one for an odd last row):
        // texts and icons are cleared, the cover goes INVISIBLE (4) so the cell keeps its space,
        // and the click listener is removed so an empty cell cannot open the item it showed before
        // reuse.
        for (int i4 = size2; i4 < 2; i4++) {
            feedSearchHolder.tagTexts[i4].setText("");
            feedSearchHolder.commentCounts[i4].setText("");
            feedSearchHolder.viewCounts[i4].setText("");
            feedSearchHolder.authorNames[i4].setText("");
            feedSearchHolder.commentCounts[i4].setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            feedSearchHolder.viewCounts[i4].setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            feedSearchHolder.coverImages[i4].setBackgroundResource(0);
            feedSearchHolder.durationLayouts[i4].setVisibility(8);
            feedSearchHolder.coverImages[i4].setVisibility(4);
            feedSearchHolder.itemLayouts[i4].setOnClickListener(null);
        }
        return view;
    }
}
