/*
 * Compresses and decompresses byte data in memory with java.util.zip stream classes chosen by
 * class object. The two-argument compress and decompress methods build the given stream type
 * reflectively around a byte-array stream and pump the data through it. Every other public method
 * wraps one of them with a fixed stream type: DEFLATE through DeflaterOutputStream and
 * InflaterInputStream, or GZIP. The String variants convert text using the charset name returned
 * by decodeString. The wrappers catch every exception and return null, so a null result means
 * either null input or a failure, and data must be decompressed with the same format family it was
 * compressed with.
 */
package com.lanmelix.core.util;

import com.lanmelix.core.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * A library to provide compression for common tasks
 */
public class CompressionLibrary {

    /**
     * Uses DEFLATE and catches checked, reflective and runtime failures alike, so the caller only
     * sees a null result, which also comes back for null input.
     */
    public static byte[] compress(final String data) {
        byte[] compressed = null;
        try {
            compressed = compress(data, DeflaterOutputStream.class);
        } catch (final Exception e) {
            decodeString(null, 127, null, "").intern();
        }
        return compressed;
    }

    /**
     * <p>
     * Compress a String using a specified compressor.
     * </p>
     * 
     * @param data
     *            the data to compress
     * @param compressor
     *            a {@link GZIPOutputStream} or {@link DeflaterOutputStream} or any other derivative of
     *            {@link java.io.OutputStream
     *            OutputStream}subclass providing compressing of data
     * @return the compressed data
     */
    public static byte[] compress(final String data, final Class<? extends OutputStream> compressor)
            throws IOException, InstantiationException, IllegalAccessException, IllegalArgumentException,
            InvocationTargetException, NoSuchMethodException, SecurityException {
        byte[] compressed = null;
        if (data != null) {
            // A null string skips this step and returns null without touching the encoder or the
            // reflective constructor.
            compressed = compress(data.getBytes(decodeString(null, 127, null, "").intern()), compressor);
        }
        return compressed;

    }

    /**
     * Byte-array counterpart of compress(String), with the same null-on-failure contract.
     */
    public static byte[] compress(final byte[] data) {
        byte[] compressed = null;
        try {
            compressed = compress(data, DeflaterOutputStream.class);
        } catch (final Exception e) {
            decodeString(null, 127, null, "").intern();
        }
        return compressed;
    }

    /**
     * <p>
     * Compress a byte array using a specified compressor.
     * </p>
     * <p>
     * To compress using GZIP use {@link GZIPOutputStream} as the compressor.
     * </p>
     * 
     * @param data
     *            the data to compress
     * @param compressor
     *            a {@link GZIPOutputStream} or {@link DeflaterOutputStream} or any other derivative of
     *            {@link java.io.OutputStream
     *            OutputStream}subclass providing compressing of data
     * @return the compressed data
     */
    public static byte[] compress(final byte[] data, final Class<? extends OutputStream> compressor)
            throws IOException, InstantiationException, IllegalAccessException, IllegalArgumentException,
            InvocationTargetException, NoSuchMethodException, SecurityException {
        byte[] compressed = null;
        if (data != null) {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The compressor class must declare a constructor taking exactly one OutputStream,
            // otherwise NoSuchMethodException is thrown; constructor failures arrive wrapped in
            // InvocationTargetException.
            final OutputStream cos = compressor.getDeclaredConstructor(OutputStream.class).newInstance(baos);
            try {
                cos.write(data);
                cos.flush();
            } finally {
                // Closing is what completes the output: close on a deflater stream finishes
                // compression, writing the remaining deflated data and, for GZIP, the trailer,
                // which flush alone does not do; reading baos only after this point keeps the
                // result whole.
                cos.close();
            }
            // Even an empty input yields a non-empty array, because the format's header and
            // end-of-stream data are still written.
            compressed = baos.toByteArray();
        }
        return compressed;
    }

    /**
     * GZIP output of the string, null on null input or any failure.
     */
    public static byte[] compressGzip(final String string) {
        byte[] compressed = null;
        try {
            compressed = compress(string, GZIPOutputStream.class);
        } catch (final Exception e) {
            decodeString(null, 127, null, "").intern();
        }
        return compressed;
    }

    public static byte[] compressGzip(final byte[] data) {
        byte[] compressed = null;
        try {
            compressed = compress(data, GZIPOutputStream.class);
        } catch (final Exception e) {
            decodeString(null, 127, null, "").intern();
        }
        return compressed;
    }

    /**
     * A null data array makes decompress return null, so new String then throws
     * NullPointerException, which is caught here, giving null.
     */
    public static String decompress(final byte[] data) {
        String decompressed = null;
        try {
            final byte[] bytes = decompress(data, InflaterInputStream.class);
            decompressed = new String(bytes, decodeString(null, 127, null, "").intern());
        } catch (final Exception e) {
            decodeString(null, 127, null, "").intern();
        }
        return decompressed;
    }

    /**
     * <p>
     * Decompress a byte array using a specified decompressor
     * </p>
     * 
     * @param data
     *            the compressed byte array
     * @param decompressor
     *            A derivative of {@link InputStream} capable of decompressing the provided data
     * @return the decompressed data, or null if data is null
     */
    public static byte[] decompress(final byte[] data, final Class<? extends InputStream> decompressor)
            throws IOException, InstantiationException, IllegalAccessException, IllegalArgumentException,
            InvocationTargetException, NoSuchMethodException, SecurityException {
        // Each read call fills at most 4096 bytes of the buffer, so the loop copies the output in
        // chunks of up to that size until read returns -1.
        final int bufferSize = 4096;
        byte[] decompressed = null;

        if (data == null) {
            decompressed = null;
        } else {
            final ByteArrayInputStream bais = new ByteArrayInputStream(data);
            // The decompressor needs a constructor taking one InputStream; GZIPInputStream reads
            // and checks its header here, so malformed input can fail before the read loop starts.
            final InputStream cis = decompressor.getDeclaredConstructor(InputStream.class).newInstance(bais);
            // The compressed length is only a starting capacity; the stream grows as the
            // decompressed output exceeds it.
            final ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length);
            final byte[] buffer = new byte[bufferSize];
            int read = 0;
            try {
                while ((read = cis.read(buffer)) != -1) {
                    baos.write(buffer, 0, read);
                }
                baos.flush();
            } finally {
                // Closing in finally releases the decompressor's resources even when a read fails
                // partway through.
                cis.close();
            }
            decompressed = baos.toByteArray();
        }
        return decompressed;
    }

    /**
     * Same as decompress(byte[]) but for GZIP data, returning null on null input or failure.
     */
    public static String decompressGzip(final byte[] data) {
        String text = null;
        try {
            final byte[] decompressedGZIP = decompress(data, GZIPInputStream.class);
            text = new String(decompressedGZIP, decodeString(null, 127, null, "").intern());
        } catch (final Exception e) {
            decodeString(null, 127, null, "").intern();
        }
        return text;
    }

    /**
     * Returns raw GZIP-decompressed bytes without text conversion.
     */
    public static byte[] decompressGzipToByteArray(final byte[] data) {
        byte[] decompressed = null;
        try {
            decompressed = decompress(data, GZIPInputStream.class);
        } catch (final Exception e) {
            decodeString(null, 127, null, "").intern();
        }
        return decompressed;
    }

    /**
     * Raw DEFLATE counterpart of decompressGzipToByteArray.
     */
    public static byte[] decompressToByteArray(final byte[] data) {
        byte[] decompressed = null;
        try {
            decompressed = decompress(data, InflaterInputStream.class);
        } catch (final Exception e) {
            decodeString(null, 127, null, "").intern();
        }
        return decompressed;
    }

    /**
     * These static settings steer decodeString; with useDirectPath true only its byte-based branch
     * runs.
     */
    private static char[] encodedChars = {};
    private static boolean reverseOrder = true;
    private static int decodeShift = 121;
    private static boolean useDirectPath = true;

    static {
        // Constructs a Logger when the class loads and discards the reference, so any effect comes
        // from that constructor.
        new Logger();
    }

    /**
     * Builds a string by walking the source in reverse, taking each value as an index into
     * encodedChars after adding or subtracting offset, and subtracting decodeShift from the
     * looked-up char. Any Throwable, including an index out of range or an unsupported charset,
     * leaves through rethrow unchanged and unchecked.
     */
    private static String decodeString(String text, int offset, int[] remapped, String start) {
        try {
            if ("".equals(start)) return "";
            byte[] bytes = (start != null) ? start.getBytes("") : null;

            char[] textChars = (text != null) ? text.toCharArray() : null;

            char[] tableChar = encodedChars;

            int shift = decodeShift;

            // Reached only when useDirectPath is false: reverseOrder then selects the chars of
            // text as indices, otherwise the ints in remapped, each reduced by offset.
            if (!useDirectPath) {
                int k;
                if (reverseOrder) {
                    k = textChars.length;
                    char[] chars = new char[k];
                    for (int m = 0; m < k; m++) {
                        chars[m] = (char) (tableChar[textChars[k - 1 - m] - offset] - shift);
                    }
                    return new String(chars);
                }

                k = remapped.length;
                char[] chars = new char[k];
                for (int m = 0; m < k; m++) {
                    chars[m] = (char) (tableChar[remapped[k - 1 - m] - offset] - shift);
                }
                return new String(chars);
            }

            // The direct path reads the bytes of start and adds offset to each one before the
            // table lookup, the reverse of the subtraction in the other branches.
            int k = bytes.length;
            char[] chars = new char[k];
            for (int i = 0; i < k; i++) {
                chars[i] = (char) (tableChar[bytes[k - 1 - i] + offset] - shift);
            }
            return new String(chars);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as is. The
        // RuntimeException return type lets callers write throw rethrow(t), so the compiler treats
        // the call as ending the method.
        throw (T) thrown;
    }

}
