/*
 * parseEntity streams the response body into the file named by the request's RequestParams file
 * path and returns that File, or null. It relies on attachRequest having linked a request, as
 * HttpRequestWrapper.withHandler does. With no request, no params or an empty path, nothing is
 * written. Cancellation is checked before starting and again before each block is written, and
 * sends a cancel message instead of a result.
 */
package com.meltavex.newnet;

import android.text.TextUtils;

import com.meltavex.newnet.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * Used to intercept the download progress and save the response
 * as {@link File}.
 */
public abstract class FileHttpResponseHandler extends HttpResponseHandler {
    /**
     * Returns the file only when the stream reached its end. On cancel or IOException it returns
     * null, and whatever was already written stays on disk.
     */
    private File downloadToFile(final HttpEntity entity) {
        File downloadedFile = null;
        if (isCancelled()) {
            sendCancelMessage();
        } else if (null != this.request) {
            final RequestParams params = this.request.getParams();
            final String filePath = null != params ? params.getFilePath() : null;
            if (!TextUtils.isEmpty(filePath)) {
                File targetFile = null;
                FileOutputStream fileOutputOS = null;
                try {
                    targetFile = new File(filePath);
                    // createNewFile leaves an existing file in place; the FileOutputStream opened
                    // next truncates it.
                    targetFile.createNewFile();
                    fileOutputOS = new FileOutputStream(filePath);
                    final InputStream instream = entity.getContent();
                    long contentLength = entity.getContentLength();
                    if (contentLength == 0) {
                        // avoid dividing by zero in the progress calculation
                        contentLength = 1;
                    }
                    int byteRead = 0;
                    int totalWritten = 0;
                    final byte[] buffer = new byte[1024];
                    while (true) {
                        // Reads at most 1024 bytes per pass. A result of 0 or -1 counts as the end
                        // of the body and marks the download complete.
                        byteRead = instream.read(buffer, 0, 1024);
                        if (byteRead <= 0) {
                            downloadedFile = targetFile;
                            break;
                        }
                        if (isCancelled()) { // detect cancel before writing the
                                             // data into the file
                            sendCancelMessage();
                            break;
                        }
                        fileOutputOS.write(buffer, 0, byteRead);
                        totalWritten += byteRead;
                        // The percentage is totalWritten over contentLength: 3072 written of 12288
                        // gives 3072 * 100.0 / 12288 = 25.
                        sendProgressMessage((int) (totalWritten * 100.0F / contentLength), totalWritten);
                    }
                } catch (final IOException e) {
                    // Reports the error together with the target file, which is already assigned
                    // before any call here can throw IOException.
                    sendFailureMessage(e, targetFile);
                    e.printStackTrace();
                } finally {
                    // Flush and close run on success, cancel and failure alike.
                    if (null != fileOutputOS) {
                        try {
                            fileOutputOS.flush();
                            fileOutputOS.close();
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return downloadedFile;
    }

    @Override
    protected final Object parseEntity(final int statusCode, final HttpEntity entity) {
        return downloadToFile(entity);
    }
}
