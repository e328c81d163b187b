package com.meltavex.mimi.android.soundrecord;

/**
 * Filter that buffers incoming samples and hands them back unchanged; the
 * buffer grows and shrinks with the amount of data held.
 */
class BufferedSoundFilter extends SoundFilter {
    private byte[] buffer = null;
    /**
     * Number of valid bytes in the buffer.
     */
    private int size = 0;
    private int capacity = 0;
    private Object lock = new Object();

    public BufferedSoundFilter() {
        this.buffer = new byte[8 * 1024];
        this.capacity = this.buffer.length;
    }

    /**
     * Moves up to channels * length bytes from the buffer into inBuffer.
     * 
     * @return number of bytes copied
     */
    private int drainBuffer(byte[] inBuffer, final int offset, final int length) {
        int returns = 0;
        // length is per channel. For example, 2 channels and length 100 allow 200 bytes.
        final int valid = this.channels * length;
        synchronized (this.lock) {
            if (this.size > 0) {
                returns = this.size <= valid ? this.size : valid;
                System.arraycopy(this.buffer, 0, inBuffer, offset, returns);
                this.size -= returns;
                // keep the remaining bytes at the start of the buffer
                if (this.size > 0) {
                    // Shrinks only while data remains. size is below capacity/2, so it fits in
                    // 0.75 × capacity. For example, 8192 with 3000 bytes left becomes 6144.
                    if (this.size < (this.capacity / 2)) {
                        // shrink the buffer while compacting
                        this.capacity = (int) (this.capacity * 0.75f);
                        byte[] newBuffer = new byte[this.capacity];
                        System.arraycopy(this.buffer, returns, newBuffer, 0, this.size);
                        this.buffer = newBuffer;
                    } else {
                        // Copies forward from lower indexes, so overlapping source and target
                        // bytes are read before they are overwritten.
                        for (int index = 0; index < this.size; index++) {
                            this.buffer[index] = this.buffer[index + returns];
                        }
                    }
                }
            }
        }
        return returns;
    }

    @Override
    protected final void filterSamples(final byte[] samples, final int offset, final int length) {
        int valid = this.channels * length;
        // Clamps to the bytes that actually follow offset. A zero or negative result stores
        // nothing.
        valid = samples.length - offset <= valid ? samples.length - offset : valid;
        synchronized (this.lock) {
            if (valid > 0) {
                // grow the buffer when the new data does not fit
                if ((this.capacity - this.size) < valid) {
                    // Grows by 1.5×, or to 1.5 × the needed total if that is still too small. For
                    // example, capacity 8192, size 8000 and 500 new bytes give 12288.
                    this.capacity = (int) (this.capacity * 1.5f);
                    if (this.capacity < (this.size + valid)) {
                        this.capacity = (int) ((this.size + valid) * 1.5f);
                    }
                    byte[] newBuffer = new byte[this.capacity];
                    System.arraycopy(this.buffer, 0, newBuffer, 0, this.size);
                    this.buffer = newBuffer;
                }
                System.arraycopy(samples, offset, this.buffer, this.size, valid);
                this.size += valid;
            }
        }
    }

    @Override
    protected final int generateSamples(final byte[] outBuffer, final int offset, final int length) {
        return this.drainBuffer(outBuffer, offset, length);
    }

    @Override
    protected final int flushSamples(final byte[] outBuffer, final int offset, final int length) {
        // Flushing drains the same buffer; nothing further is produced.
        return this.drainBuffer(outBuffer, offset, length);
    }
}
