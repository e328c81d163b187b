/*
 * Computes MD5 digests as lowercase hexadecimal strings, either of a string's UTF-8 bytes or of a
 * file's contents read in 1 KB blocks. Both paths return null instead of throwing when the digest
 * cannot be produced. Errors reading the file still propagate as IOException.
 */
package com.meltavex.mobile.android.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5 {
    private static char HEX_DIGITS[] = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Returns null for a null input; otherwise it returns a 32-character lowercase hex string.
     */
    public static String md5String(String str) {
        if (str != null) {
            try {
                return md5Hex(str.getBytes("UTF-8"));
            } catch (final UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Propagates IOException from opening or reading the file, and returns null only if MD5 is
     * unavailable.
     */
    public static String md5File(final File file) throws IOException {
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            final InputStream is = new FileInputStream(file);
            final byte[] buffer = new byte[1024];
            int read;
            // Stops on any read of zero or less; FileInputStream returns -1 at end of file.
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            is.close();

            final byte[] bytes = digest.digest();
            return bytesToHex(bytes, 0, bytes.length);

        } catch (final NoSuchAlgorithmException e) { // should never happen
            e.printStackTrace();
        }

        return null;
    }

    private synchronized static String md5Hex(byte[] bytes) {
        try {
            final MessageDigest alg = MessageDigest.getInstance("MD5");
            alg.update(bytes);
            final byte[] digest = alg.digest();
            final StringBuilder builder = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // OR-ing with 0xffffff00 forces an eight-digit hex string, so substring(6) keeps
                // the last two digits. For byte 0x0a this gives ffffff0a and then "0a", keeping
                // the leading zero.
                final String hex = Integer.toHexString(0xff & digest[i] | 0xffffff00).substring(6);
                builder.append(hex);
            }
            return builder.toString();

        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    private static String bytesToHex(byte[] array, int offset, int length) {
        final StringBuffer buffer = new StringBuffer(length * 2);
        final int end = offset + length;
        for (int i = offset; i < end; i++) {
            // Writes the high nibble then the low nibble: byte 0xA7 gives HEX_DIGITS[10] = 'a' and
            // then HEX_DIGITS[7] = '7', so "a7".
            buffer.append(HEX_DIGITS[(array[i] & 0xF0) >> 4]);
            buffer.append(HEX_DIGITS[array[i] & 0x0F]);
        }

        return buffer.toString();
    }
}
