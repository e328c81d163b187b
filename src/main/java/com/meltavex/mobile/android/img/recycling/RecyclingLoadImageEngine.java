package com.meltavex.mobile.android.img.recycling;

import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.meltavex.mobile.android.img.recycling.drawable.IRecyclingDrawable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The worker threads of the image loader, which pause() holds back until resume(), and the memory
 * cache of decoded drawables (an eighth of the heap, counted in kB).
 */
public class RecyclingLoadImageEngine {

	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "image-loader");
			t.setDaemon(true);
			return t;
		}
	});
	private static final Object lock = new Object();
	private static boolean paused = false;

	private static final LruCache<String, IRecyclingDrawable> memoryCache = new LruCache<String, IRecyclingDrawable>(
			(int) (Runtime.getRuntime().maxMemory() / 8 / 1024)) {
		@Override
		protected int sizeOf(String key, IRecyclingDrawable value) {
			return Math.max(1, value.getSizeKb());
		}

		@Override
		protected void entryRemoved(boolean evicted, String key, IRecyclingDrawable oldValue, IRecyclingDrawable newValue) {
			oldValue.setCached(false);
		}
	};

	public static void pause() {
		synchronized (lock) {
			paused = true;
		}
	}

	public static void resume() {
		synchronized (lock) {
			paused = false;
			lock.notifyAll();
		}
	}

	static void waitIfPaused() throws InterruptedException {
		synchronized (lock) {
			while (paused)
				lock.wait();
		}
	}

	static void execute(Runnable task) {
		executor.execute(task);
	}

	/** The cached drawable of key, or null when it is missing or recycled. */
	static Drawable getCached(String key) {
		IRecyclingDrawable d = memoryCache.get(key);
		return d != null && d.isValid() ? (Drawable) d : null;
	}

	static void putCached(String key, IRecyclingDrawable drawable) {
		drawable.setCached(true);
		memoryCache.put(key, drawable);
	}
}
