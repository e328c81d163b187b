/*
 * Grid adapter for the emoji keyboard. It shows 16 cells: 15 emoticons and a delete key in the
 * last cell. Each cell's click is forwarded to one of two listeners. An emoticon click passes its
 * bracketed name (such as "[哭]") to the item listener, and the last cell calls the delete
 * listener. Listeners are usually set through EmotionPanel.registerListener.
 */
package com.meltavex.mimi.android.emotion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meltavex.mimi.android.R;

/**
 * 负责将 一个grid中的item与emotion的文字关联起来
 */
public class EmotionIconAdapterOne extends BaseAdapter {
    /**
     * Caches a cell's views in the view's tag so a recycled cell skips findViewById.
     */
    private class ViewHolder {
        LinearLayout container;
        ImageView icon;
    }


    EmotionIconAdapterOne.OnEmotionDeleteClickListener deleteClickListener;
    EmotionIconAdapterOne.OnEmotionItemClickListener itemClickListener;

    /**
     * Parallel to emotionNames by index: entry i's icon belongs to name i. Index 15 is the delete
     * key in both arrays.
     */
    private final int[] emotionIconIds = { R.drawable.emotion_01, R.drawable.emotion_02,
            R.drawable.emotion_03, R.drawable.emotion_04, R.drawable.emotion_05,
            R.drawable.emotion_06, R.drawable.emotion_07, R.drawable.emotion_08,
            R.drawable.emotion_09, R.drawable.emotion_10, R.drawable.emotion_11,
            R.drawable.emotion_12, R.drawable.emotion_13, R.drawable.emotion_14,
            R.drawable.emotion_15, R.drawable.emotion_delete };
    /**
     * The first 15 names are the same keys used in EmotionManager's maps, so inserted text can
     * later be turned back into icons.
     */
    private final String[] emotionNames = { "[NoBiBi]", "[生气]", "[思考]", "[假面]", "[上学]", "[贱笑]", "[踱步]", "[哭]", "[清理痕迹]", "[加班]", "[抽小乌鸦]",
            "[BiBi]", "[飘过]", "[咒骂]", "[送花]", "delete" };
    private Context mContext;

    public EmotionIconAdapterOne(Context context) {
        this.mContext = context;
    }
    
    public final void setOnEmotionDeleteClickListener(EmotionIconAdapterOne.OnEmotionDeleteClickListener listener) {
        this.deleteClickListener = listener;
    }
    
    public final void setOnEmotionItemClickListener(EmotionIconAdapterOne.OnEmotionItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getCount() {
        // Must equal the length of both arrays (16), or getView would index past them.
        return 16;
    }

    @Override
    public Object getItem(int position) {
        // The adapter identifies cells only by position, so neither an item object nor an item id
        // is provided.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    public interface OnEmotionDeleteClickListener {
        public void onDeleteClick();
    }
    
    public interface OnEmotionItemClickListener {
        public void onItemClick(String text);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // A new cell is inflated only when no recycled view is supplied. Otherwise the holder is
        // read back from the tag.
        EmotionIconAdapterOne.ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(mContext, R.layout.emotion_icon_item, null);
            viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
            viewHolder.container = (LinearLayout) view.findViewById(R.id.emotion_container);
            view.setTag(viewHolder);
        } else {
            viewHolder = (EmotionIconAdapterOne.ViewHolder) view.getTag();
        }
        // The final copies of position and text let the click listener created below use them.
        final String text = emotionNames[position];
        int imageId = emotionIconIds[position];
        viewHolder.icon.setImageResource(imageId);
        // A new listener is set on every bind because a recycled cell may have last shown another
        // position.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last cell, 15, is the delete key. Its name "delete" is never sent to the
                // item listener.
                if (position == 15) {
                    // 删除键
                    if (deleteClickListener != null) {
                        deleteClickListener.onDeleteClick();
                    }
                } else {
                    // 添加表情
                    // Clicks made before a listener is set are dropped.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(text);
                    }
                }
            }
        });
        return view;
    }

}
