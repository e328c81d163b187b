/*
 * Request body entity that writes its bytes in 1024-byte chunks when an upload listener is set,
 * calling the listener at the start, after each full chunk and after the last chunk. Without a
 * listener it writes the whole array at once. Thread.interrupted() is checked before writing,
 * after each full chunk and after writing; each check clears the interrupt flag. An interrupt ends
 * the write early, with no completion call or final flush.
 */
package com.meltavex.mimi.android.net.http;

import com.meltavex.mimi.android.net.INetUploadProgressResponse;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.ByteArrayEntity;

class HttpProviderWrapper$ProgressByteArrayEntity extends ByteArrayEntity {
    private INetUploadProgressResponse progressListener;
    public HttpProviderWrapper$ProgressByteArrayEntity(HttpProviderWrapper wrapper, byte[] content) {
        super(content);
    }

    public final void setProgressListener(INetUploadProgressResponse progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        if (outstream == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        final int step = 1024;
        int offset = 0;
        if (Thread.interrupted()) {
            return;
        }
        if(this.progressListener != null) {
            progressListener.onUploadStart();
            do {
                // The test is strictly greater, so the last chunk may be a full 1024 bytes. 2500
                // bytes go as 1024, 1024 and 452; 2048 go as 1024 and 1024; an empty array goes as
                // one zero-length write.
                if(content.length > offset + step) {
                    outstream.write(content, offset, step);
                    outstream.flush();
                    offset += step;
                    progressListener.onUploadProgress();
                } else {
                    outstream.write(content, offset, content.length - offset);
                    progressListener.onUploadComplete();
                    break;
                }
            } while (!Thread.interrupted());
        } else {
            outstream.write(content);
        }
        if (Thread.interrupted()) {
            return;
        }
        outstream.flush();

    }

}
