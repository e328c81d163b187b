/*
 * List adapter that lays news models out two per row. setItems groups the incoming flat list into
 * left/right pairs and refreshes the list. getView inflates or reuses a row, caches its views in a
 * ViewHolder tag, shows the header view only on the first row, and calls bindModel for each half.
 * bindModel sets the tile's visibility, notification buttons, background image, title colour and
 * text, voice indicator and a new click listener, so a reused view is fully rewritten on each
 * bind.
 */
package com.meltavex.mimi.android.fragment.news;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.fragment.publish.SysFeedBgManager;
import com.meltavex.mobile.android.img.recycling.LoadOptions;
import com.meltavex.mobile.android.img.recycling.RecyclingUtils$Scheme;
import com.meltavex.mobile.android.img.recycling.view.AutoAttachRecyclingImageView;

import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter extends BaseAdapter {

    /**
     * Package-visible so the click listener can start the comment screen from it.
     */
    Context mContext;
    /**
     * Holds NewsListItem pairs, not NewsModels, so getCount is the number of rows, about half the
     * model count.
     */
    private List items = new ArrayList();
    /**
     * Read once at construction; half of it is the decode size of each tile image, since two tiles
     * share a row.
     */
    private int screenWidth;

    public NewsListAdapter(Context c) {
        mContext = c;
        screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * A null model (the empty right half of an odd last row) hides the tile with INVISIBLE rather
     * than GONE, so it keeps its layout space.
     */
    private void bindModel(NewsModel model, NewsListAdapter$NewsViewHolder holder) {
        if (model == null) {
            holder.container.setVisibility(View.INVISIBLE);
        } else {
            holder.container.setVisibility(View.VISIBLE);
            // The avatar shows only for items with no new notification.
            setVisible(model.isNotifyNoPending(), holder.avatar);

            // 只有有新的通知消息的新鲜事，才显示button
            boolean showDivider = model.isNotifyNoPending() ? false : true;
            if (model.isNotifyNoPending()) {
                setVisible(false, holder.likeButton);
                setVisible(false, holder.shareButton);
            } else {
                setVisible(model.hasLikeType(), holder.likeButton);
                setVisible(model.hasCommentType(), holder.shareButton);
                showDivider = model.hasLikeType() && model.hasCommentType();
            }
            setVisible(showDivider, holder.divider);

            // load backImageUrl
            if (TextUtils.isEmpty(model.backImageUrl)) {
                int backResId = SysFeedBgManager.getInstance().getThumbRes(model.backImageSystem);
                int defaultBackResId = SysFeedBgManager.getInstance().getBgRes(model.backImageSystem);
                LoadOptions options = new LoadOptions();
                options.loadingResId = backResId;
                options.failResId = defaultBackResId;
                holder.image.loadImage(RecyclingUtils$Scheme.DRAWABLE.wrap(String.valueOf(defaultBackResId)),
                        options, null);
                // The title colour comes from the same system background number; user images use
                // the fixed news_title_text colour instead.
                holder.titleText.setTextColor(mContext.getResources().getColor(
                        SysFeedBgManager.getInstance().getDefaultBgRes(model.backImageSystem)));
            } else {
                LoadOptions options = new LoadOptions();
                options.loadingResId = R.drawable.sys_feed_thumb_1;
                options.failResId = R.drawable.sys_feed_thumb_1;
                // User images are requested as squares of half the screen width, e.g. 540 by 540
                // pixels on a 1080-pixel-wide screen.
                options.withSize(screenWidth / 2, screenWidth / 2);
                holder.image.loadImage(model.backImageUrl, options, null);
                holder.titleText.setTextColor(mContext.getResources().getColor(R.color.news_title_text));
            }

            // common
            if (!TextUtils.isEmpty(model.content)) {
                // Empty content clears the title's current text.
                holder.titleText.setText(model.content);
            } else {
                // Clearing is needed because the holder is recycled and would otherwise keep the
                // previous model's text.
                holder.titleText.setText("");
            }

            // voice feed related
            if (model.isVoiceFeed()) {
                setVisible(true, holder.voiceView);
                // INVISIBLE keeps the title's space while the voice view shows; duration is shown
                // in seconds, e.g. voiceLength 12 becomes "12s".
                holder.titleText.setVisibility(View.INVISIBLE);
                holder.durationText.setText(model.voiceLength + "s");
            } else {
                setVisible(false, holder.voiceView);
                // Both views are set again because a recycled holder may still carry another
                // model's voice state.
                setVisible(true, holder.titleText);
            }

            // listener
            holder.container.setOnClickListener(new NewsListAdapter$1(this, model));
        }
    }

    /**
     * Hidden views use GONE, so unlike the null-model case they give up their layout space.
     */
    private static void setVisible(boolean visible, View view) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Position must lie in 0 to getCount()-1; the cast holds because setItems stores only
     * NewsListItem objects.
     */
    private NewsListAdapter$NewsListItem getListItem(int position) {
        return (NewsListAdapter$NewsListItem) this.items.get(position);
    }

    /**
     * Pairs consecutive models into rows: with five models, indexes 0-1, 2-3 and 4 become three
     * rows, the last with a null right model. A null list leaves the current rows untouched, an
     * empty list clears them, and elements must be NewsModel or the cast throws.
     */
    public final void setItems(List items) {
        if (items != null) {
            List items2add = new ArrayList();
            if (items.size() > 0) {
                NewsListAdapter$NewsListItem newsListItem = null;
                for (int i = 0; i < items.size(); i++) {
                    if (i % 2 == 0) {
                        newsListItem = new NewsListAdapter$NewsListItem(this, (byte) 0);
                        newsListItem.leftModel = (NewsModel) items.get(i);
                        // An even index at the end of the list has no partner, so its row is added
                        // alone and the loop ends.
                        if (i == items.size() - 1) {
                            items2add.add(newsListItem);
                            break;
                        }
                    } else {
                        if (newsListItem != null) {
                            newsListItem.rightModel = (NewsModel) items.get(i);
                            items2add.add(newsListItem);
                            newsListItem = null;
                        }
                    }
                }
            }
            // The new rows are fully built before the old ones are cleared, then the list is told
            // to redraw.
            this.items.clear();
            this.items.addAll(items2add);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return getListItem(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsListAdapter$ViewHolder holder;
        View view;
        // A row is inflated only when no recycled view is offered; its views are stored in the tag
        // so later reuse skips findViewById.
        if (convertView == null) {
            holder = new NewsListAdapter$ViewHolder(this, (byte) 0);
            view = View.inflate(this.mContext, R.layout.news_list_item, null);
            
            // root
            holder.root = view.findViewById(R.id.root);
            
            // left
            holder.leftHolder.container = view.findViewById(R.id.container_left);
            holder.leftHolder.image = (AutoAttachRecyclingImageView) view.findViewById(R.id.imageview_left);
            holder.leftHolder.titleText = (TextView) view.findViewById(R.id.title_left);
            holder.leftHolder.likeButton = (ImageButton) view.findViewById(R.id.button_like_left);
            holder.leftHolder.shareButton = (ImageButton) view.findViewById(R.id.button_share_left);
            holder.leftHolder.divider = view.findViewById(R.id.divider_left);
            holder.leftHolder.avatar = view.findViewById(R.id.avatar_left);
            holder.leftHolder.voiceView = view.findViewById(R.id.voice_view_left);
            holder.leftHolder.durationText = (TextView) view.findViewById(R.id.voice_duration_left);
            
            // right
            holder.rightHolder.container = view.findViewById(R.id.container_right);
            holder.rightHolder.image = (AutoAttachRecyclingImageView) view.findViewById(R.id.imageview_right);
            holder.rightHolder.titleText = (TextView) view.findViewById(R.id.title_right);
            holder.rightHolder.likeButton = (ImageButton) view.findViewById(R.id.button_like_right);
            holder.rightHolder.shareButton = (ImageButton) view.findViewById(R.id.button_share_right);
            holder.rightHolder.divider = view.findViewById(R.id.divider_right);
            holder.rightHolder.avatar = view.findViewById(R.id.avatar_right);
            holder.rightHolder.voiceView = view.findViewById(R.id.voice_view_right);
            holder.rightHolder.durationText = (TextView) view.findViewById(R.id.voice_duration_right);
            
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (NewsListAdapter$ViewHolder) view.getTag();
        }

        // root
        setVisible(position == 0, holder.root);

        // left
        NewsListAdapter$NewsViewHolder leftHolder = holder.leftHolder;
        // right
        NewsListAdapter$NewsViewHolder rightHolder = holder.rightHolder;

        // bind data
        NewsListAdapter$NewsListItem listItem = getListItem(position);
        NewsModel leftModel = listItem.leftModel;
        NewsModel rightModel = listItem.rightModel;
        
        // Both halves are bound every time, including a null right model, so nothing from the
        // row's previous use stays visible.
        bindModel(leftModel, leftHolder);
        bindModel(rightModel, rightHolder);

        return view;
    }
}
