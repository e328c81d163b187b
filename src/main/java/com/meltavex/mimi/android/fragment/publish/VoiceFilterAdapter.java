/*
 * Supplies list cells for a set of Effect objects, each showing the effect's icon, its name and a
 * mark on the selected one. Icons are loaded in the constructor but held only through weak
 * references, so getView reloads an icon that was collected or recycled and stores the new
 * reference in the same slot. Cell views are reused through a ViewHolder kept in the view's tag.
 * setSelectedIndex takes effect when cells are next bound, and setThumbSize only for cells
 * inflated afterwards.
 */
package com.meltavex.mimi.android.fragment.publish;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.soundrecord.Effect;
import com.meltavex.mobile.android.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.mobile.android.utils.AppMethods;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VoiceFilterAdapter extends BaseAdapter {

    private Context mContext = null;
    /**
     * Raw list of Effect; its indices match bitmapRefs one to one.
     */
    private List effects = null;
    /**
     * Same size and order as effects; weak, so icons can be freed while the adapter lives.
     */
    private List bitmapRefs = null;
    /**
     * Starts at 0, so the first effect is marked until setSelectedIndex is called.
     */
    private int selectedIndex = 0;
    private int thumbSize;
    public VoiceFilterAdapter(Context context, List effectList) {
        mContext = context;
        effects = effectList;
        bitmapRefs = new ArrayList(effectList.size());

        for (Effect e : (List<Effect>) effectList) {
            bitmapRefs.add(new WeakReference(e.loadIcon(mContext)));
        }
        thumbSize = AppMethods.dpToPx(100);
    }

    @Override
    public int getCount() {
        return effects.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the effect's name, not the Effect itself.
        return ((Effect) effects.get(position)).getName();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Only a newly inflated cell gets a holder and the current sizes; a recycled cell keeps
        // the sizes it got when it was made.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = View.inflate(mContext, R.layout.voice_filter_item, null);
            holder.thumbView = (AutoAttachRecyclingImageView)convertView.findViewById(R.id.mimi_media_voicer_layout_img);
            holder.selectedMark = (ImageView)convertView.findViewById(R.id.mimi_media_voicer_layout_select_img);
            holder.nameText = (TextView)convertView.findViewById(R.id.mimi_media_voicer_layout_text);

		// The casts require both image views to sit directly in a FrameLayout in
		// voice_filter_item, or they throw ClassCastException.
		FrameLayout.LayoutParams img = (FrameLayout.LayoutParams)holder.thumbView.getLayoutParams();
		img.width = thumbSize;
		img.height = thumbSize;
		holder.thumbView.setLayoutParams(img);

		FrameLayout.LayoutParams iconImg = (FrameLayout.LayoutParams)holder.selectedMark.getLayoutParams();
		// The mark is a third of the thumbnail by integer division, e.g. a 300 px thumbnail gives
		// a 100 px mark and 200 px gives 66 px.
		iconImg.width = thumbSize/3;
		iconImg.height = thumbSize/3;
		holder.selectedMark.setLayoutParams(iconImg);

         
            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();

        // The referent may have been cleared by the garbage collector, or the bitmap recycled and
        // no longer drawable; either case reloads below.
        Bitmap bmp = (Bitmap) ((WeakReference)bitmapRefs.get(position)).get();

        if (bmp == null || bmp.isRecycled()) {
            bmp = ((Effect) effects.get(position)).loadIcon(mContext);
            bitmapRefs.set(position, new WeakReference(bmp));
        }

        // Both branches set the mark, because a reused cell may still carry the mark of the
        // position it showed before.
        if (position == selectedIndex) {
            holder.nameText.setSelected(true);
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.nameText.setSelected(false);
            holder.selectedMark.setVisibility(View.GONE);
        }

        holder.thumbView.setImageBitmap(bmp);
        holder.nameText.setText(((Effect) effects.get(position)).getName());

        return convertView;
    }

    static class ViewHolder {
        AutoAttachRecyclingImageView thumbView = null;
        ImageView selectedMark = null;
        TextView nameText = null;

        private ViewHolder() {
        }
    }

    public final void setThumbSize(int thumbSize) {
        this.thumbSize = thumbSize;
    }

    public final void setSelectedIndex(int index) {
        selectedIndex = index;
    }
}
