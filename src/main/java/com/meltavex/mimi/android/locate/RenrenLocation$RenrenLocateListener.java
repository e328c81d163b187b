package com.meltavex.mimi.android.locate;

/**
 * 定位Listener
 *
 */
public interface RenrenLocation$RenrenLocateListener {

}
