/*
 * Holds one row of the country list: display name, dialing code and the sort label used for
 * grouping and ordering. The id is written by the fragment but read only by toString. Each field
 * stays null or zero until its setter runs.
 */
package com.meltavex.mimi.android.fragment.country;

public class CountryItem {
	private int id;
	private String countryName;
	private String countryCode;
	private String sortLetters;
	
	public final void setCountryName(String countryname){
		this.countryName=countryname;
	}
	public final void setCountryCode(String counteycode){
		this.countryCode=counteycode;
	}
	public final void setSortLetters(String sortLetters){
		this.sortLetters=sortLetters;
		
	}
	public final String getSortLetters(){
		return this.sortLetters;
	}
	public final String getCountryName(){
		return this.countryName;
	}
	public final String getCountryCode(){
		return this.countryCode;
	}
	public final void setId(int id) {
		this.id = id;
	}
	@Override
	public String toString() {
		return "CountryItem{" +
				"id=" + id +
				", countryname='" + countryName + '\'' +
				", counteycode='" + countryCode + '\'' +
				", sortLetters='" + sortLetters + '\'' +
				'}';
	}
}
