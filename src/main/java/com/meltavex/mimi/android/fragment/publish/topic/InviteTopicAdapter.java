/*
 * Feeds InviteTopicItem entries to a list, one row each, showing the item's content and checked
 * state. Rows are inflated once and their views cached in a holder kept as the view tag, so
 * recycled rows skip the lookups. Only the row at position 0 shows the header text.
 */
package com.meltavex.mimi.android.fragment.publish.topic;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.meltavex.mimi.android.R;

import java.util.ArrayList;
import java.util.List;

public class InviteTopicAdapter extends BaseAdapter
{
	private List items;
	private LayoutInflater inflater;

	public InviteTopicAdapter(Activity activity, ArrayList items)
	{
		super();
		// The caller's list is kept by reference, not copied.
		this.items = items;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final InviteTopicItem item = (InviteTopicItem) items.get(position);

		InviteTopicAdapter$InviteTopicHodler holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.invite_topic_item, null);

			holder = new InviteTopicAdapter$InviteTopicHodler();
			holder.contentText = (TextView) convertView.findViewById(R.id.inivite_content_text);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.inivite_content_checbox);
			holder.headerText = (TextView) convertView.findViewById(R.id.expand_title);

			convertView.setTag(holder);
		} else
		{
			holder = (InviteTopicAdapter$InviteTopicHodler) convertView.getTag();
		}

		// Visibility is set both ways because the view recycled from position 0 may come back for
		// another position.
		if (position == 0)
		{
			holder.headerText.setVisibility(View.VISIBLE);
		} else
		{
			holder.headerText.setVisibility(View.GONE);
		}
		holder.contentText.setText(item.getContent());
		holder.checkBox.setChecked(item.isChecked());

		return convertView;
	}

	/**
	 * Replaces the whole list and refreshes the views; item ids stay plain positions.
	 */
	public final void setItems(List items)
	{
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
}
