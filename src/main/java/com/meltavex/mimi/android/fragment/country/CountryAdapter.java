/*
 * Feeds sorted CountryItem objects to a ListView, showing each row's name, a "+"-prefixed code
 * and, on the first row of each sort group, that group's label. The SectionIndexer methods map a
 * group's first character to its first position. getView uses this to decide whether to show the
 * label, and the fragment uses it to jump when the side bar is touched. The list is the caller's
 * own object and must already be sorted so that each group is contiguous.
 */
package com.meltavex.mimi.android.fragment.country;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.meltavex.mimi.android.R;

import java.util.ArrayList;
import java.util.List;

public class CountryAdapter extends BaseAdapter implements SectionIndexer{
	private List items = null;

	private Context mContext;

	public CountryAdapter(Context mContext, ArrayList list) {
		this.mContext = mContext;
	    this.items = list;
	}
	
	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * Scans linearly for the first item whose uppercased label starts with the given character
	 * code. For example, section 66 ('B') returns the index of the first 'B' item, or -1 if no
	 * item has that letter.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = ((CountryItem)items.get(i)).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Returns the label's first character as an int, so passing it back to getPositionForSection
	 * finds the first row of the same group.
	 */
	public int getSectionForPosition(int position) {
		return ((CountryItem)items.get(position)).getSortLetters().charAt(0);
	}

	public Object[] getSections() {
		return null;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final CountryItem mContent = (CountryItem) items.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.country_item, null);
			viewHolder.countryName = (TextView) convertView.findViewById(R.id.country_name);
			viewHolder.sectionLetter = (TextView) convertView.findViewById(R.id.catalog);
			viewHolder.countryCode = (TextView) convertView.findViewById(R.id.country_code);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();
		int section  =  getSectionForPosition(position);

		// only the first item of each section shows the section letter
		if (position == getPositionForSection(section)) {
			viewHolder.sectionLetter.setVisibility(View.VISIBLE);
			viewHolder.sectionLetter.setText(mContent.getSortLetters());
		} else
			viewHolder.sectionLetter.setVisibility(View.GONE);
		viewHolder.countryCode.setText("+"+((CountryItem)items.get(position)).getCountryCode());
		viewHolder.countryName.setText(((CountryItem)items.get(position)).getCountryName());
		return convertView;
	}

	
	final static class ViewHolder {
		TextView sectionLetter;
		TextView countryName;
		TextView countryCode;
	}
}
