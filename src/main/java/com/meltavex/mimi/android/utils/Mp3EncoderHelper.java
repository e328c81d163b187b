package com.meltavex.mimi.android.utils;

import com.meltavex.mobile.android.music.ugc.codec.MP3Encoder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes 16-bit mono PCM to an MP3 file with LAME, reading pcmBufferSize bytes at a time.
 */
public class Mp3EncoderHelper {
	private final int bufferSize;

	public Mp3EncoderHelper(int pcmBufferSize) {
		bufferSize = pcmBufferSize / 2 * 2;
	}

	/**
	 * Reads pcm to its end and closes it. Returns the length of the MP3 in milliseconds, or -1
	 * when it could not be written.
	 */
	public int encodeToMp3(InputStream pcm, int sampleRate, int channels, String outPath, String title,
			String artist, String album) {
		MP3Encoder encoder = new MP3Encoder();
		OutputStream out = null;
		try {
			encoder.setSampleRate(sampleRate);
			encoder.setChannelCount(channels);
			encoder.setTitle(title);
			encoder.setArtist(artist);
			encoder.setAlbum(album);
			out = new FileOutputStream(outPath);
			byte[] buffer = new byte[bufferSize];
			// LAME's worst case: 1.25 bytes per sample plus 7200.
			byte[] mp3 = new byte[bufferSize + 7200];
			int read;
			while ((read = fill(pcm, buffer)) > 0) {
				int length = encoder.encodeBuffer(buffer, buffer, read / 2, mp3, mp3.length);
				if (length < 0) {
					return -1;
				}
				out.write(mp3, 0, length);
			}
			out.write(mp3, 0, encoder.flushBuffer(mp3, mp3.length));
			return encoder.getDuration();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			encoder.dispose();
			try {
				pcm.close();
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Reads until buffer is full or the stream ends; returns the bytes read. */
	private static int fill(InputStream in, byte[] buffer) throws IOException {
		int total = 0;
		int n;
		while (total < buffer.length && (n = in.read(buffer, total, buffer.length - total)) > 0) {
			total += n;
		}
		return total;
	}
}
