/*
 * Holds one address-book contact for the invite list: an integer id, a display name, a sort key
 * and any number of phone numbers, which FriendsAdapter reads to fill rows and send invites.
 */
package com.meltavex.mimi.android.friends;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FriendItem implements Parcelable {    
    
	private int id;
	private String name;//名字
	private String sortKey;
	/**
	 * getPhones returns this same list, so any change a caller makes to that list also changes the
	 * item.
	 */
	private List phones = new ArrayList();//手机号
	
	public FriendItem() {
		
	}	
	
	public final void addPhone(String str) {
		this.phones.add(str);
	}
	
	public final int getID() {
		return id;
	}

	/**
	 * The string is parsed with Integer.parseInt, so text that is not a number or is out of range
	 * throws NumberFormatException.
	 */
	public final void setID(String id) {
		this.id = Integer.parseInt(id);
	}

	/**
	 * This adds another number and does not replace the existing ones.
	 */
	public final void setPhoneNumber(String str) {
		addPhone(str);
	}

	public final List getPhoneNumbers() {
		return getPhones();
	}

	public final void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
	
	public final String getSortKey() {
		return this.sortKey;
	}
	
	public final List getPhones() {
		return this.phones;
	}
        
    public int describeContents() {
        return 0;
    }

    public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public void writeToParcel(Parcel out, int flags) {
        
       }       
}
