/*
 * Orders CountryItem objects so that items with the fixed non-letter label come before lettered
 * ones, and lettered items follow their labels alphabetically.
 */
package com.meltavex.mimi.android.fragment.country;

import java.util.Comparator;

public class PinyinComparator implements Comparator {
	
	public int compare(Object o1, Object o2) {
		CountryItem mName1= (CountryItem) o1;
		CountryItem mName2= (CountryItem) o2;
		if(mName2.getSortLetters().equals("热门地区")){
			return 1;
		}else if(mName1.getSortLetters().equals("热门地区")){
			return -1;
		}else{
			return mName1.getSortLetters().compareTo(mName2.getSortLetters());
		}
	}

}
