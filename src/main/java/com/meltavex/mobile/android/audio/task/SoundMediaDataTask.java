/*
 * Downloads the set URL into a temp file from the FileCacheProvider and reports status as
 * SoundMediaData items on a blocking queue that a consumer reads through getQueue. run is meant to
 * start after setUrl, for example through MyService. A URL already in the cache yields FINISH at
 * once; otherwise data is streamed in 4096-byte chunks, PART items mark progress steps, and the
 * temp file is renamed to the URL's cache entry with a final FINISH. Failures enqueue ERROR items
 * with code 1 (network, write or IO failure) or code 2 (invalid URL).
 */
package com.meltavex.mobile.android.audio.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.meltavex.mobile.android.audio.base.FileCacheProvider;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;

public class SoundMediaDataTask implements MyService.ServiceTask{


	private Context mContext;
	private FileCacheProvider cacheProvider;
	private LinkedBlockingQueue queue;
	private SoundMediaDataTaskListener listener;
	private boolean cancelled = false;

	/**
	 * code is set only for ERROR items; url holds the cache key or the temp path for the others.
	 */
	public static class SoundMediaData{

        int code;
		String url;
		SoundMediaDataFlag flag;

		public SoundMediaData(SoundMediaDataTask task, SoundMediaDataFlag flag , String url) {
			this.flag = flag;
			this.url = url;
		}
		public SoundMediaData(SoundMediaDataTask task, int code) {
			this.flag = SoundMediaDataFlag.ERROR;
			this.code = code;
		}

        @Override
        public String toString() {
            return flag.name() + ":" + code;
        }
    }
	
	public static enum SoundMediaDataFlag{
		ALL,
		PART,
		FINISH,
		ERROR;
	}

	public static interface SoundMediaDataTaskListener{

		void onStart();

		void onProgress();

	}

    public SoundMediaDataTask(Context  mContext, FileCacheProvider fileCacheProvider) {
		this.mContext = mContext;
		this.cacheProvider = fileCacheProvider;
		// With a capacity of 1300, enqueue blocks the download thread once the consumer falls that
		// far behind.
		queue = new LinkedBlockingQueue(1300);
	}

	private float lastProgress = 0f;

	private String url;
	private float totalBytes;

    /**
     * Returns 0 when the header is absent or is not a number.
     */
    private static long parseContentLength(HttpURLConnection conn) {
        long fileSize = 0l;
        if(conn != null)
        {
            String fileSizeStr = conn.getHeaderField("Content-Length");
            try{
                fileSize = Long.parseLong(fileSizeStr);
            }catch (Exception e) {
            }
        }
        return fileSize;
    }


	private float downloadedBytes;

	private void enqueue(SoundMediaData data)
	{
		// After reset the queue is rebuilt here without a capacity bound.
		if(queue == null)
		{
			queue = new LinkedBlockingQueue();
		}
		try {
			queue.put(data);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

    private static void closeQuietly(Closeable closeable)
    {
        if(closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Checked before every read; when the network is lost it enqueues code 1 and removes the
     * partial temp file. With no context it returns true, so the loop ends at once without
     * enqueuing anything.
     */
    private boolean handleNetworkUnavailable(String url) {
        if(mContext == null) {
            return true;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        if (network == null || !network.isAvailable()) {
            enqueue(new SoundMediaData(this, 1));
            cacheProvider.remove(url);
            return true;
        }
        return false;
    }

    private boolean shouldAbort()
    {
        // Thread.interrupted clears the flag it reads; the 1 ms sleep gives an interrupt from
        // Future.cancel a point to land on each chunk.
        if(Thread.interrupted() || cancelled)
        {
            return true;
        }
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    public final void setListener(SoundMediaDataTaskListener l)
    {
        listener = l;
    }

    @Override
    public final void cancel()
    {
        // Dropping the listener stops further onStart and onProgress calls from the running loop.
        cancelled = true;
        listener = null;
    }

	public final LinkedBlockingQueue getQueue()
	{
		return queue;
	}
	
	public final FileCacheProvider getCacheProvider()
	{
		return cacheProvider;
	}
	
	public final void reset()
	{
		// Nothing is reset when the queue is already null.
		if(queue != null)
		{
			queue.clear();
			queue = null;
			url = null;
			totalBytes = 0;
			downloadedBytes = 0;
		}
	}


    @Override
	public void run() {
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        // A URL already in the cache is reported as finished without any network use.
        if(cacheProvider.exists2(url)) {
            enqueue(new SoundMediaData(this, SoundMediaDataFlag.FINISH, url));
            return;
        }
        if(TextUtils.isEmpty(url) || !url.startsWith("http")) {
            enqueue(new SoundMediaData(this, 2));
            return;
        }
        String path = cacheProvider.createTempFile();
        os = cacheProvider.write(path);
        if(os == null)
        {
            enqueue(new SoundMediaData(this, 1));
            return;
        }
        os = new BufferedOutputStream(os);
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Asks for the whole content, starting at byte 0.
            conn.setRequestProperty("RANGE", "bytes=0-");
            is = conn.getInputStream();
            totalBytes = (float)parseContentLength(conn);
            byte[] buffer = new byte[4096];
            boolean started = false;
            while(!handleNetworkUnavailable(path))
            {
                int read = is.read(buffer);
                if (read == -1) {
                    os.flush();
                    // FINISH is enqueued only when the rename succeeds.
                    if(cacheProvider.rename(path, url)) {
                        enqueue(new SoundMediaData(this, SoundMediaDataFlag.FINISH, url));
                    }
                    break;
                }
                if(!started)
                {
                    if(listener != null)
                    {
                        listener.onStart();
                    }
                    started = true;
                }
                if(shouldAbort())
                {
                    // On cancel or interrupt, the temp path is reported as FINISH and then
                    // deleted.
                    enqueue(new SoundMediaData(this, SoundMediaDataFlag.FINISH, path));
                    cacheProvider.remove(path);
                    break;
                }
                if(read > 0)
                {
                    downloadedBytes += read;
                }
                os.write(buffer, 0, read);
                float progress = (downloadedBytes/totalBytes);
                // A PART is sent each time progress has grown by more than 0.2 since the last
                // PART; with 1,000,000 total bytes, the first comes at the first chunk past
                // 200,000 bytes. If Content-Length was 0, progress becomes infinite and only one
                // PART is sent.
                if(progress - lastProgress > 0.2)
                {
                	 enqueue(new SoundMediaData(this, SoundMediaDataFlag.PART, path));
                     lastProgress = progress;
                }
                if(listener != null)
                {
                    listener.onProgress();
                }
                buffer = new byte[4096];
            }
        } catch (IOException e) {
            // Any failure during the transfer reports code 1 and deletes the temp file.
            enqueue(new SoundMediaData(this, 1));
            cacheProvider.remove(path);
            e.printStackTrace();
        } catch (Exception e) {
            enqueue(new SoundMediaData(this, 1));
            cacheProvider.remove(path);
            e.printStackTrace();
        }finally {
            // The streams and the connection are closed on every path out of the try.
            closeQuietly(is);
            if(conn != null)
            {
                conn.disconnect();
            }
            closeQuietly(os);
        }

    }

	public final void setUrl(String url) {
		this.url = url;
	}


}
