/*
 * Holds the views of one circle row; the caller assigns the three fields before calling bind or
 * setSelected.
 */
package com.meltavex.mimi.android.setting.circle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CircleItemViewHolder {

	public TextView nameView;

	public ImageView checkIcon;

	public View container;

	/**
	 * Makes the row visible and shows the circle's name.
	 */
	public final void bind(CircleItem item) {
		container.setVisibility(View.VISIBLE);
		nameView.setText(item.name);
	}

	/**
	 * Only the check icon changes; the name and row stay as they are.
	 */
	public final void setSelected(boolean selected) {
		if (selected) {
			checkIcon.setVisibility(View.VISIBLE);
		} else {
			checkIcon.setVisibility(View.GONE);
		}
	}
}
