package com.meltavex.mobile.android.img.recycling;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.meltavex.mobile.android.img.recycling.drawable.IRecyclingDrawable;
import com.meltavex.mobile.android.img.recycling.drawable.RecyclingBitmapDrawable;
import com.meltavex.mobile.android.img.recycling.drawable.RecyclingGifDrawable;
import com.meltavex.mobile.android.img.recycling.view.RecyclingImageView;
import com.meltavex.mobile.android.utils.Md5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Loads http(s), file, content and drawable uris into RecyclingImageViews. Reading and decoding run
 * on the threads of RecyclingLoadImageEngine; the result goes to the listener on the main thread (a
 * BaseImageLoadingListener when none is given), unless the load was cancelled or the view has asked
 * for another image since. Decoded bitmaps are kept in the engine's memory cache, downloads in the
 * directory of RecyclingUtils.getImageCacheDirPath().
 */
public class RecyclingImageLoader {

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	static final ImageLoadingListener defaultListener = new BaseImageLoadingListener();
	/** The token of the load each view waits for; used on the main thread only. */
	private static final Map<RecyclingImageView, Object> pending = new WeakHashMap<RecyclingImageView, Object>();

	/**
	 * Shows a cached image at once, else the loading image, and starts the load. Returns the load to
	 * cancel, or null when nothing is left to load.
	 */
	public static Future loadImage(RecyclingImageView view, final String uri, LoadOptions options,
			ImageLoadingListener listener) {
		final LoadOptions o = options != null ? options : new LoadOptions();
		ImageLoadingListener l = listener != null ? listener : defaultListener;
		pending.remove(view);
		if (TextUtils.isEmpty(uri)) {
			if (o.failResId >= 0)
				loadImageResource(view, o.failResId, null);
			return null;
		}
		final String key = uri + o.buildKey();
		l.onLoadingStarted(uri, view, o);
		Drawable cached = o.skipCache ? null : RecyclingLoadImageEngine.getCached(key);
		if (cached != null) {
			l.onLoadingComplete(uri, view, o, cached, true);
			return null;
		}
		if (o.loadingResId >= 0)
			loadImageResource(view, o.loadingResId, null);
		final Context context = view.getContext().getApplicationContext();
		return submit(view, uri, o, l, new Callable<Drawable>() {
			@Override
			public Drawable call() throws Exception {
				Drawable d = load(context, uri, o);
				if (d instanceof RecyclingBitmapDrawable && o.memoryCacheEnabled)
					RecyclingLoadImageEngine.putCached(key, (IRecyclingDrawable) d);
				return d;
			}
		});
	}

	/** Shows resource resId (nothing for 0) at once and drops the view's pending load. */
	public static void loadImageResource(RecyclingImageView view, int resId, ImageLoadingListener listener) {
		pending.remove(view);
		Drawable d = resId != 0 ? view.getResources().getDrawable(resId) : null;
		view.setImageDrawable(d);
		if (listener != null)
			listener.onLoadingComplete(RecyclingUtils$Scheme.DRAWABLE.wrap(String.valueOf(resId)), view,
					new LoadOptions(), d, true);
	}

	static Future submit(RecyclingImageView view, String uri, LoadOptions options, ImageLoadingListener listener,
			Callable<Drawable> job) {
		LoadTask task = new LoadTask(view, uri, options, listener, job);
		pending.put(view, task.token);
		RecyclingLoadImageEngine.execute(task);
		return task;
	}

	/**
	 * Reads and decodes uri, scaled down by powers of 2 to no less than the size of options.key (the
	 * screen size for the default key) unless requestFullSize. With animated, a GIF becomes a
	 * RecyclingGifDrawable. Returns null when the data does not decode.
	 */
	static Drawable load(Context context, String uri, LoadOptions options) throws Exception {
		RecyclingLoadImageEngine.waitIfPaused();
		Resources res = context.getResources();
		RecyclingUtils$Scheme scheme = RecyclingUtils$Scheme.ofUri(uri);
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		byte[] data = null;
		int id = 0;
		if (scheme == RecyclingUtils$Scheme.DRAWABLE) {
			id = Integer.parseInt(scheme.crop(uri));
			BitmapFactory.decodeResource(res, id, op);
		} else {
			data = read(context, scheme, uri, options);
			BitmapFactory.decodeByteArray(data, 0, data.length, op);
		}
		if (options.animated && "image/gif".equals(op.outMimeType))
			return data != null ? new RecyclingGifDrawable(data) : new RecyclingGifDrawable(res, id);
		int[] size = ImageLoaderUtils.parseSizeKey(options.key);
		if (size[0] <= 0 || size[1] <= 0) {
			DisplayMetrics dm = res.getDisplayMetrics();
			size = new int[] { dm.widthPixels, dm.heightPixels };
		}
		op.inSampleSize = 1;
		while (!options.requestFullSize && op.outWidth / (op.inSampleSize * 2) >= size[0]
				&& op.outHeight / (op.inSampleSize * 2) >= size[1])
			op.inSampleSize *= 2;
		op.inJustDecodeBounds = false;
		Bitmap bitmap = data != null ? BitmapFactory.decodeByteArray(data, 0, data.length, op)
				: BitmapFactory.decodeResource(res, id, op);
		if (bitmap == null)
			// a drawable resource that is no bitmap (xml, nine-patch list...) is shown as it is
			return data == null ? res.getDrawable(id) : null;
		RecyclingBitmapDrawable d = new RecyclingBitmapDrawable(res, bitmap);
		d.cropType = options.cropType;
		d.setUri(uri);
		return d;
	}

	/** The bytes of a file, content or http(s) uri; downloads go through the disk cache. */
	private static byte[] read(Context context, RecyclingUtils$Scheme scheme, String uri, LoadOptions options)
			throws IOException {
		if (scheme != RecyclingUtils$Scheme.HTTP && scheme != RecyclingUtils$Scheme.HTTPS)
			return readAll(scheme == RecyclingUtils$Scheme.CONTENT
					? context.getContentResolver().openInputStream(Uri.parse(uri))
					: new FileInputStream(scheme.crop(uri)));
		String dir = RecyclingUtils.getImageCacheDirPath();
		File file = options.diskCacheEnabled && dir.length() > 0 ? new File(dir, Md5.md5String(uri)) : null;
		if (file != null && file.isFile())
			return readAll(new FileInputStream(file));
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
			byte[] data = readAll(connection.getInputStream());
			if (file != null) {
				File tmp = new File(file.getPath() + ".tmp");
				FileOutputStream out = new FileOutputStream(tmp);
				try {
					out.write(data);
				} finally {
					out.close();
				}
				tmp.renameTo(file);
			}
			return data;
		} finally {
			connection.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;)
				out.write(buffer, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** A load whose end is reported to its listener on the main thread. */
	private static final class LoadTask extends FutureTask<Drawable> {
		private final RecyclingImageView view;
		private final String uri;
		private final LoadOptions options;
		private final ImageLoadingListener listener;
		/** Stands for this load in pending, which must not hold the view through its values. */
		private final Object token = new Object();

		LoadTask(RecyclingImageView view, String uri, LoadOptions options, ImageLoadingListener listener,
				Callable<Drawable> job) {
			super(job);
			this.view = view;
			this.uri = uri;
			this.options = options;
			this.listener = listener;
		}

		@Override
		protected void done() {
			if (!isCancelled())
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						deliver();
					}
				});
		}

		private void deliver() {
			if (isCancelled() || pending.get(view) != token)
				return;
			pending.remove(view);
			Drawable d = null;
			Throwable cause = null;
			try {
				d = get();
			} catch (ExecutionException e) {
				cause = e.getCause();
			} catch (InterruptedException e) {
				cause = e;
			}
			if (d != null)
				listener.onLoadingComplete(uri, view, options, d, false);
			else
				listener.onLoadingFailed(uri, view, options, new FailReason(cause));
		}
	}
}
