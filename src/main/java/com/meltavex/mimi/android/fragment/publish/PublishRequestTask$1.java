/*
 * A Runnable that deletes one file path on whatever thread runs it; PublishRequestTask starts it
 * on a new thread to remove the filtered intermediate audio.
 */
package com.meltavex.mimi.android.fragment.publish;

import com.meltavex.mimi.android.soundrecord.SoundFileUtils;

class PublishRequestTask$1 implements Runnable {
	private String path;

	PublishRequestTask$1(PublishRequestTask task, String path) {
		this.path = path;
	}

	public void run() {
		SoundFileUtils.deleteFile(path);
	}
}
