/*
 * Prepares and posts one feed item when run. run() first loads the optional image and darkens it
 * with a black overlay at imageAlpha. For voice posts (publishType 1) it checks that the PCM file
 * still has its recorded length, applies the chosen effect in filterVoice, encodes the result in
 * encodeToMp3, reads the MP3 bytes, and finally calls ServiceProvider.postFeed with
 * PublishRequestTask$2 as the callback. Helpers store failures in errorCode, and run() reports
 * them through notifyError. mp3Path and listener are package-visible so that callback can read
 * them.
 */
package com.meltavex.mimi.android.fragment.publish;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioTrack;
import android.text.TextUtils;

import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.soundrecord.Effect;
import com.meltavex.mimi.android.soundrecord.EffectManager;
import com.meltavex.mimi.android.soundrecord.SoundFileUtils;
import com.meltavex.mimi.android.soundrecord.SoundFilterHelper;
import com.meltavex.mimi.android.soundrecord.SoundFilterHelper$FilterCreationException;
import com.meltavex.mimi.android.utils.ImageUtil;
import com.meltavex.mimi.android.utils.Mp3EncoderHelper;
import com.meltavex.mobile.android.utils.AppInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PublishRequestTask implements Runnable {

	String mp3Path;
	/**
	 * Only the value 1 sends run() through the voice pipeline; any other value posts without
	 * audio.
	 */
	private int publishType = 2;
	private String mContent;
	private int categoryId = 1;
	private String imagePath;
	private int imageAlpha;
	/**
	 * Filled from the model's longitude and latitude, and passed to postFeed in right-then-left
	 * order.
	 */
	private float volumeLeft = 255;
	private float volumeRight = 255;
	/**
	 * Set to the encoder's non-negative return value in encodeToMp3; run() divides it by 1000
	 * before posting.
	 */
	private long duration;
	/**
	 * The base name of the MP3 output; filterVoice replaces it with the PCM file's name before
	 * encodeToMp3 reads it.
	 */
	private String voiceName = "new_voice";
	private String voicePath;
	private long pcmFileLength; // 用于判断录音pcm文件是否有变动
	private int errorCode = 0; // 0 means no error

	PublishRequestTask$PublishRequestListener listener;
	private String effectId;

	public PublishRequestTask(PublishDataModel model, PublishRequestTask$PublishRequestListener listener) {
		publishType = model.feedType;
		mContent = model.mContent;
		categoryId = model.paletteId;
		imagePath = model.externalImagePath;
		imageAlpha = model.externalImageAlpha;
		volumeLeft = model.longitude;
		volumeRight = model.latitude;
		voicePath = model.voicePcmFilePath;
		// run() rejects a voice post unless this value equals the PCM file's current byte length.
		pcmFileLength = model.timeStamp;

		if (model.voiceFilterEffect != null) {
			effectId = model.voiceFilterEffect.getName();
		}
		this.listener = listener;
	}

	public void run() {
		// The image is loaded for every post type, but a null result aborts only when an image
		// path was given; when loadImageBytes already set a code such as 3, that code is kept
		// instead of 2.
		byte[] image = loadImageBytes();
		if (!TextUtils.isEmpty(imagePath) && image == null) {
			if (errorCode == 0) {
				errorCode = 2;
			}
			notifyError();
			return;
		}
		byte[] voice = null;
		if (publishType == 1) {
			if (TextUtils.isEmpty(voicePath)) {
				errorCode = 1;
				notifyError();
				return;
			}
			// File.length() returns 0 for a missing file, so a deleted recording fails this check
			// unless the stored length is also 0.
			long length = new File(voicePath).length();
			if (length != pcmFileLength) {
				errorCode = 1;
				notifyError();
				return;
			}
			// filterVoice must run before encodeToMp3, because it sets voiceName, which names the
			// MP3 output.
			String filteredPath = filterVoice();

			if (TextUtils.isEmpty(filteredPath)) {
				if (errorCode == 0) {
					errorCode = 2;
				}
				notifyError();
				return;
			}
			// Besides encoding, this sets mp3Path, which the read below and the response callback
			// both depend on.
			if (!encodeToMp3(filteredPath)) {
				if (errorCode == 0) {
					errorCode = 2;
				}
				notifyError();
				return;
			}

			try {
				voice = SoundFileUtils.readStream(new FileInputStream(mp3Path));
				// 删除过滤过的文件
				Thread mThread = new Thread(new PublishRequestTask$1(this, filteredPath));
				mThread.start();

			} catch (IOException e) {
				if (errorCode == 0) {
					errorCode = 2;
				}
				notifyError();
				e.printStackTrace();
				return;
			}

		}
		// The task's own hashCode is passed along. duration is truncated to whole thousands, so
		// 12500 posts as 12.
		ServiceProvider.postFeed(
				image,
				categoryId,
				mContent,
				volumeRight,
				volumeLeft,
				publishType,
				hashCode(),
				voice,
				((int) duration) / 1000,
				new PublishRequestTask$2(this));

	}

	/**
	 * Encodes the filtered PCM file to MP3 and records its duration.
	 */
	private boolean encodeToMp3(String path) {
		// A null output path returns false without setting a code, so run() reports the generic 2.
		String outputPath = SoundFileUtils.getOrCreateFilePath("mimi_mp3file", voiceName + ".mp3");
		if (outputPath == null) {
			return false;
		}
		mp3Path = outputPath;
		try {
			// The buffer size uses the same AudioTrack.getMinBufferSize arguments as filterVoice.
			int recordBufferSize = AudioTrack.getMinBufferSize(44100, 4,
					2);
			AppInfo.getContext();
			int length = new Mp3EncoderHelper(recordBufferSize).encodeToMp3(new FileInputStream(path),
					44100,
					1, outputPath, 
					"Voice in BiBi",
					"BiBi", "BiBi");
			// A negative encoder result means failure; a non-negative result becomes duration.
			if (length < 0) {
				return false;
			}
			duration = length;

			return true;

		} catch (FileNotFoundException e) {
			errorCode = 1;
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Returns compressed bytes of the darkened image, or the raw file bytes when decoding gives
	 * null, or null on failure with errorCode set (3 for out of memory, 2 for I/O errors).
	 */
	private byte[] loadImageBytes() {
		byte[] image = null;
		Bitmap bm = null;
		Bitmap copyBm = null;
		try {
			if (!TextUtils.isEmpty(imagePath)) {
				bm = ImageUtil.decodeFile(imagePath);
				if (bm != null) {
					// Canvas needs a mutable bitmap, so the picture is drawn on a mutable
					// ARGB_8888 copy.
					copyBm = bm.copy(Bitmap.Config.ARGB_8888, true);
					if (copyBm != null) {
						Canvas c = new Canvas(copyBm);
						// This paints black with alpha imageAlpha over the picture: 0 leaves it
						// unchanged and 255 makes it solid black.
						c.drawARGB(imageAlpha, 0, 0, 0);
						image = ImageUtil.compressToBytes(copyBm);
					}
				} else {
					image = ImageUtil.readBytes(new FileInputStream(imagePath));
				}
			}
		} catch (OutOfMemoryError e) {
			errorCode = 3;
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			errorCode = 2;
			e.printStackTrace();
		} catch (IOException e) {
			errorCode = 2;
			e.printStackTrace();
		} finally {
			// Both bitmaps are recycled on every path, since only the compressed bytes leave the
			// method.
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
			if (copyBm != null && !copyBm.isRecycled()) {
				copyBm.recycle();
			}
		}
		return image;
	}

	private void notifyError() {
		if (listener != null) {
			listener.onPublishError(errorCode);
		}
	}

	/**
	 * Applies the effect named by effectId to the PCM file and writes the output under mimi_interm
	 * as the PCM name plus .dubinterm. Returns that path, or null with errorCode 1 on any failure.
	 */
	private String filterVoice() {
		Effect effect = EffectManager.getInstance(AppInfo.getContext()).getEffect(effectId);
		voiceName = new File(voicePath).getName();
		String fileName = voiceName + ".dubinterm";
		String intermFilePath = SoundFileUtils.getOrCreateFilePath("mimi_interm", fileName);
		// Any leftover intermediate from an earlier run for the same recording is removed before
		// filtering.
		SoundFileUtils.deleteFile(intermFilePath);
		int recordBufferSize = AudioTrack.getMinBufferSize(
				44100,
				4,
				2);
		SoundFilterHelper helper = new SoundFilterHelper(AppInfo.getContext(),recordBufferSize);
		try {
			if (!TextUtils.isEmpty(intermFilePath)) {
				if (helper.filterFile(effect, voicePath, intermFilePath, 0)) {
					return intermFilePath;
				} else {
					errorCode = 1;
				}
			} else {
				errorCode = 1;
			}
		} catch (IOException e) {
			errorCode = 1;
			e.printStackTrace();
		} catch (SoundFilterHelper$FilterCreationException e) {
			errorCode = 1;
			e.printStackTrace();
		}
		return null;
	}
}
