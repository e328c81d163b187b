/*
 * Holds one RenRen friend's numeric id, avatar URL, name and school as a mutable value object. The
 * adapter reads it to fill a row, and the fragment keeps lists of it in memory and in Bundles,
 * which works through Serializable.
 */
package com.meltavex.mimi.android.friends;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RenRenFridendsItem implements Parcelable,Serializable{
	private long renrenId;
	private String headUrl;
	private String name;
	private String school;
	
	
	public final void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
	public final void setSchool(String school) {
		this.school = school;
	}
	public final long getRenrenId() {
		return renrenId;
	}
	public final String getHeadUrl() {
		return headUrl;
	}
	public final String getSchool() {
		return school;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public final String getName() {
		return name;
	}
	public final void setRenrenId(long renrenId) {
		this.renrenId = renrenId;
	}
	public final void setName(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		// The rr_english_name entry is always printed as null, since no field backs it.
		return "RenRenFridendsItem [renren_id=" + renrenId + ", headUrl=" + headUrl + ", name=" + name + ", school=" + school + ", rr_english_name="
				+ (String) null + "]";
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
	
}
