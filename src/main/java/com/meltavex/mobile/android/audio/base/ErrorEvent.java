/*
 * Event value constructed from an integer error code and a description string.
 */
package com.meltavex.mobile.android.audio.base;

public class ErrorEvent {
	
	public ErrorEvent(int code, String description){
	}
}
