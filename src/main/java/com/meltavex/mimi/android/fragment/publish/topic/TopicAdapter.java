/*
 * Feeds an expandable list from a list of Group objects, each holding TopicItem children. The
 * group id chooses a group row's title and icon, and the styling of its child rows, which show the
 * item's image, name, count and checkbox. Views are recycled through holder objects kept in each
 * view's tag. setGroups swaps the whole list and triggers a redraw.
 */
package com.meltavex.mimi.android.fragment.publish.topic;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mobile.android.img.recycling.LoadOptions;
import com.meltavex.mobile.android.img.recycling.view.RoundedImageView;

import java.util.ArrayList;

public class TopicAdapter extends BaseExpandableListAdapter {

	/**
	 * Each element is cast to Group, and setGroups can replace the whole list.
	 */
	private ArrayList groups;
	private Context context;
	private LayoutInflater inflater;

	public TopicAdapter(ArrayList groups, Context context) {
		super();
		this.groups = groups;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return ((Group) groups.get(groupPosition)).getItem(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions, for children here and for groups in getGroupId.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// With no groups nothing is bound, and a blank child layout is returned below.
		if (groups.size() > 0) {
			TopicItem item = null;
			// A group whose size is 1 or less always binds its first item, whatever child position
			// was asked for.
			if (((Group) groups.get(groupPosition)).getSize() > 1) {
				item = ((Group) groups.get(groupPosition)).getItem(childPosition);
			} else {
				item = ((Group) groups.get(groupPosition)).getItem(0);
			}
			Group group = (Group) groups.get(groupPosition);
			TopicAdapter$ItemHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.topic_child_item, null);
				holder = new TopicAdapter$ItemHolder(this);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.topic_item_title);
				holder.avatar = (RoundedImageView) convertView
						.findViewById(R.id.item_avatar);
				holder.countView = (TextView) convertView
						.findViewById(R.id.topic_item_use_number);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.topic_item_checkbox);
				holder.extraView = (TextView) convertView
						.findViewById(R.id.topic_item_line);
				convertView.setTag(holder);
			} else {
				holder = (TopicAdapter$ItemHolder) convertView.getTag();
			}
			if (holder != null && item != null) {
				String imageUrl = item.getImageUrl();
				holder.avatar.setTag(imageUrl);
				LoadOptions lo = new LoadOptions();
				lo.loadingResId = R.drawable.topic_def_img_1;
				lo.failResId = R.drawable.topic_def_img_1;
				holder.avatar.loadImage(imageUrl, lo, null);
				// Trims the name and strips every CR and LF, so " new\r\ntopic " becomes
				// "newtopic".
				holder.nameView.setText(item.getName().trim()
						.replaceAll("(\r\n|\r|\n|\n\r)", ""));
				holder.countView.setText("" + item.getCount());
				// Group 1 draws the name in white at alpha 102 of 255, about 40% opaque. Groups 2
				// and 3 use opaque white. Any other id prefixes the name with a fixed label and
				// hides the count.
				if (group.getId() == 1) {
					holder.nameView.setTextColor(Color.argb(102, 255, 255, 255));
					holder.countView.setVisibility(View.VISIBLE);
				} else if (group.getId() == 2) {
					holder.nameView.setTextColor(Color.argb(255, 255, 255, 255));
					holder.countView.setVisibility(View.VISIBLE);
				} else if (group.getId() == 3) {
					holder.nameView.setTextColor(Color.argb(255, 255, 255, 255));
					holder.countView.setVisibility(View.VISIBLE);
				} else {
					// The isLastChild check below sets extraView's final visibility, whichever
					// branch ran here.
					holder.extraView.setVisibility(View.GONE);
					holder.nameView.setTextColor(Color.argb(255, 255, 255, 255));
					holder.nameView.setText("新建话题" + item.getName());
					holder.countView.setVisibility(View.GONE);
				}
				// The checkbox is reset from the item on every bind, so a recycled row never keeps
				// another item's state.
				holder.checkBox.setChecked(item.isChecked());
				// The last child of a group hides extraView, and every other child shows it.
				if (isLastChild) {
					holder.extraView.setVisibility(View.GONE);
				} else {
					holder.extraView.setVisibility(View.VISIBLE);
				}
			}
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.topic_child_item, null);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ((Group) groups.get(groupPosition)).getSize();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (groups.size() > 0) {
			Group group = (Group) groups.get(groupPosition);
			TopicAdapter$GroupHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.topic_group, null);
				holder = new TopicAdapter$GroupHolder(this);
				holder.title = (TextView) convertView.findViewById(R.id.name);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.topic_group_icon);
				convertView.setTag(holder);
			} else {
				holder = (TopicAdapter$GroupHolder) convertView.getTag();
			}
			// Ids 1 and 2 set a title and an icon, id 3 sets only a title, and other ids set
			// neither.
			if (group.getId() == 1) {
				holder.title.setText("最近使用");
				holder.icon.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.lately_used_icon));
			} else if (group.getId() == 2) {
				holder.title.setText("热门话题");
				holder.icon.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.hot_topic_icon));

			} else if (group.getId() == 3) {
				holder.title.setText("搜索结果");

			}

		}
		// This returns a non-null view even when groups is empty.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.topic_child_item, null);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 更新
	 */
	public final void setGroups(ArrayList groups) {
		// Stores the given list reference without copying it, then tells the list view to rebind
		// every row.
		this.groups = groups;
		notifyDataSetChanged();
	}
}
