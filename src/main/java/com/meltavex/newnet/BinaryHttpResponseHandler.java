/*
 * Reads an HTTP response body fully into a byte array and returns it as the parsed result,
 * reporting progress through sendProgressMessage as bytes arrive. parseEntity hands the entity to
 * readEntity, which wraps its content stream in a counting filter. readEntity then passes the
 * wrapped stream to readStream, which copies it in buffered chunks. Failures are printed and yield
 * a null result instead of an exception.
 */
package com.meltavex.newnet;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public abstract class BinaryHttpResponseHandler extends HttpResponseHandler {
    /**
     * get entity as byte[]
     */
    private byte[] readEntity(final HttpEntity entity) {
        byte[] result = null;
        if (null != entity) {
            try {
                // reports the read progress while the entity is consumed
                result = readStream(new FilterInputStream(entity.getContent()) {
                    private int bytesRead = 0;
                    private final long contentLength = entity.getContentLength();
                    // Captures the outer handler so the anonymous stream can report progress to
                    // it.
                    private final BinaryHttpResponseHandler handler = BinaryHttpResponseHandler.this;

                    @Override
                    public int read() throws IOException {
                        final int oneByte = super.read();
                        this.bytesRead += oneByte;
                        this.handler.sendProgressMessage((int) (this.bytesRead * 100.0F / this.contentLength), this.bytesRead);
                        return oneByte;
                    }

                    @Override
                    public int read(final byte[] buffer, final int offset, final int count) throws IOException {
                        // Progress is the running count over the content length, times 100. After
                        // 51200 of 204800 bytes, 51200 * 100.0 / 204800 gives 25.
                        final int readLen = super.read(buffer, offset, count);
                        this.bytesRead += readLen;
                        this.handler.sendProgressMessage((int) (this.bytesRead * 100.0F / this.contentLength), this.bytesRead);
                        return readLen;
                    }
                });
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * read stream as byte[]
     */
    private static byte[] readStream(final InputStream inSteam) {
        byte[] result = null;
        if (null != inSteam) {
            ByteArrayOutputStream outStream = null;
            try {
                outStream = new ByteArrayOutputStream();
                final byte[] buff = new byte[100 * 1024];
                int read = 0;
                while (-1 != (read = inSteam.read(buff))) {
                    outStream.write(buff, 0, read);
                }
                result = outStream.toByteArray();
            } catch (final Exception e) {
                e.printStackTrace();
            } catch (final OutOfMemoryError e) {
                e.printStackTrace();
            } finally {
                if (null != inSteam) {
                    try {
                        inSteam.close();
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
                if (null != outStream) {
                    try {
                        outStream.close();
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected final Object parseEntity(final int statusCode, final HttpEntity httpEntity) {
        return readEntity(httpEntity);
    }
}
