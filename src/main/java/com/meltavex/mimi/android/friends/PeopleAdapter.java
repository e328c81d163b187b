/*
 * Adapts a list of address-book contacts for a checkbox list with letter section headers. Each row
 * shows a contact's name, first phone number and a tick from the static checkedStates map keyed by
 * contact ID, which is separate from AnonymAdapter's map and shared by all PeopleAdapter
 * instances. A header is shown only on the first row whose sort key starts with the same letter,
 * found by a linear scan in getPositionForSection. setItems swaps the list and redraws without
 * touching the tick states.
 */
package com.meltavex.mimi.android.friends;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.meltavex.mimi.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description :查询通讯录使用的adapter
 * 
 */
public class PeopleAdapter extends BaseAdapter {
	/**
	 * 好友勾选状态的hashmap，key为item的id，value为是否勾选
	 */
	public static Map checkedStates = new HashMap();
	private Context context;
	private LayoutInflater inflater;
	private List items;

	/**
	 * 构造方法，所有好友初始为未勾选
	 */
	public PeopleAdapter(Context context, List list_friend) {
		this.items = list_friend;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		if (this.items.size() > 0) {
			for (int i = 0; i < list_friend.size(); i++) {
				// Every new adapter resets the listed contacts to unchecked, discarding earlier
				// ticks for those IDs.
				checkedStates.put(((FriendItem) items.get(i)).getID(), false);
			}
		}
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/** 
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置 
	 */  
	public final int getPositionForSection(int section) {  
	    // Linear scan, so each call costs O(n) and getView makes one per row. Keys are upper-cased
	    // before comparing with section as a char code: section 'B' (66) matches the first key
	    // starting with "b" or "B".
	    for (int i = 0; i < getCount(); i++) {  
	        String sortStr = ((FriendItem)items.get(i)).getSortKey();  
	        char firstChar = sortStr.toUpperCase().charAt(0);  
	        if (firstChar == section) {  
	            return i;  
	        }  
	    }  
	      
	    // -1 when no key starts with that letter.
	    return -1;  
	}  
	
	public final void setItems(List items){

	    	this.items = items;
	    	// Checked states are left as they are, so ticks for IDs present in the new list carry
	    	// over.
	    	this.notifyDataSetChanged();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendHodler hodler;
		FriendItem item = (FriendItem) this.items.get(position);
		ProgressDialog progressDialog = new ProgressDialog(context);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_whole, null);

			hodler = new FriendHodler();
			hodler.nameView = (TextView) convertView
					.findViewById(R.id.textview_friend_item_name);
			hodler.messageView = (TextView) convertView
					.findViewById(R.id.textview_friend_item_description);
			hodler.sectionView = (TextView) convertView
					.findViewById(R.id.peoplefragment_catalog);
			hodler.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkbox_selects);

			convertView.setTag(hodler);
		} else {
			hodler = (FriendHodler) convertView.getTag();
		}
        
        // A header shows only on the first row whose key starts with this row's first character:
        // keys "Amy", "Ann", "Ben" show headers on rows 0 and 2. The header text is the row's
        // whole sort key.
        if(position == getPositionForSection(((FriendItem) items.get(position)).getSortKey().charAt(0))){  
            hodler.sectionView.setVisibility(View.VISIBLE);  
            hodler.sectionView.setText(item.getSortKey());  
        }else{  
            hodler.sectionView.setVisibility(View.GONE);  
        }  

		

		// Without a map entry the checkbox keeps whatever state the recycled view had.
		if (checkedStates.get(item.getID()) != null) {
			hodler.checkBox.setChecked((Boolean) checkedStates.get(item
					.getID()));
		}

		if (item.getPhoneNumbers().size() > 0) {
			hodler.nameView.setText(item.getName());
			for (Object o : item.getPhoneNumbers()) {
				// Every pass sets the first number, so the row shows the first number however many
				// there are.
				hodler.messageView.setText((CharSequence) item.getPhoneNumbers().get(0));
			}
		}

		return convertView;
	}

	public static class FriendHodler {
		public TextView nameView;
		public TextView messageView;
		public TextView sectionView;
		public CheckBox checkBox;
	}


}
