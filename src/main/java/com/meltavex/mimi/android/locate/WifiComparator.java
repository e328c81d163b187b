/*
 * Sorts Wi-Fi scan results by signal level, strongest first, when used with a raw-type sort.
 */
package com.meltavex.mimi.android.locate;

import android.net.wifi.ScanResult;

import java.util.Comparator;

/**
 * wifi结构比较器
 * 
 *
 */
public class WifiComparator implements Comparator {

	@Override
	public int compare(Object object1, Object object2) {
		//信号强度比较
		ScanResult arg0 = (ScanResult) object1;
		ScanResult arg1 = (ScanResult) object2;
		if (null != arg0 && null != arg1)
			return -(new Integer(arg0.level).compareTo(new Integer(arg1.level)));
		return 0;
	}

}
