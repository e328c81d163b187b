/*
 * Callbacks for a filter run: start, filtered chunks with a percentage, error and finish.
 */
package com.meltavex.mimi.android.soundrecord;

public interface SoundFilterHelper$OnProgressListener {
	public void onStart();

	public void onProgress(int percent, byte[] stream, int size);
	
	public void onError();
	
	public void onFinish();	
}
