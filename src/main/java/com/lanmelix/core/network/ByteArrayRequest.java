/*
 * Issues a Volley GET (method 0) request and delivers its response body to a NetworkCallback as a
 * ByteArrayWrapper. Volley first calls parseNetworkResponse. It passes the headers to the
 * listener, returns early for a missing listener, a skipped body or a not-modified response, and
 * otherwise may decompress the body according to a response header and builds a cache entry from
 * the headers. onResponseParsed then hands the parsed wrapper to the listener and sends anything
 * the listener throws to CaughtExceptionManager.
 */
package com.lanmelix.core.network;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.util.ByteArrayWrapper;
import com.lanmelix.core.util.CompressionLibrary;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

final class ByteArrayRequest extends SimpleGenericRequest {
    /**
     * Static key mixed into every char that decodeString produces, so all instances share it.
     */
    private static long xorKey = 4442826279612756829L;
    private final NetworkCallback<ByteArrayWrapper> listener;
    private byte[] buffer = null;
    /**
     * When true, parseNetworkResponse still delivers the headers but reports success with a null
     * body.
     */
    private boolean skipBody;

    static {
        new Logger();
    }

    ByteArrayRequest(String url, boolean skipBody, NetworkCallback<ByteArrayWrapper> listener) {
        // Method 0 is Volley's GET, so no request body is expected.
        super(0, url, null, listener);
        decodeString("")
                .intern();
        this.listener = listener;
        this.skipBody = skipBody;
    }

    /**
     * Decodes an obfuscated string. The first char is the key; every following char is
     * XORed with its index times that key and with a fixed long key.
     * @param input Encoded String to decode
     * @return The decoded String
     */
    private static String decodeString(String input) {
        char[] chars = input.toCharArray();
        // Returning early here keeps the next line from allocating an array of length -1.
        if (chars.length == 0) return "";
        char keyChar = chars[0];
        char[] result = new char[chars.length - 1];
        for (int index = 1; index < chars.length; index++) {
            // Multiplication binds tighter than XOR, so chars[index] is XORed with index*keyChar
            // and then with xorKey, and the cast keeps only the low 16 bits. For a two-char input
            // the single output char is chars[1] ^ chars[0] ^ xorKey, narrowed to char.
            result[index - 1] = (char) (chars[index] ^ index * keyChar ^ xorKey);
        }
        return new String(result);
    }

    @Override
    public final byte[] getBody() {
        byte[] body = super.getBody();
        return body;
    }

    @Override
    final void onResponseParsed(Object response) {
        // The value may be null when parseNetworkResponse returned a body-less success.
        ByteArrayWrapper sResponse = (ByteArrayWrapper) response;

        if (null != listener) {
            // Catching here keeps an exception thrown by the listener from escaping this callback.
            try {
                listener.onFinished(sResponse);
            } catch (Throwable t) {
                CaughtExceptionManager.handleException(t);
            }
        }
    }

    @Override
    protected final Response<ByteArrayWrapper> parseNetworkResponse(NetworkResponse response) {
        if (null != listener) {
            // Headers are delivered before any early return, so skipped and not-modified responses
            // still report them.
            listener.onHeaders(response.headers);
        }

        decodeString("")
                .intern();
        if (null == listener) {
            decodeString("")
                    .intern();
            // With no listener nothing would consume the body, so a null result with no cache
            // entry is enough.
            return Response.success((ByteArrayWrapper) null, (Cache.Entry) null);
        } else if (skipBody) {
            decodeString("")
                    .intern();
            return Response.success((ByteArrayWrapper) null, (Cache.Entry) null);
        } else if (response.notModified) {
            decodeString("")
                    .intern();
            // A not-modified response has no fresh body to wrap, so it is reported as a ParseError
            // carrying the raw response.
            return Response.error(new ParseError(response));
        }

        byte[] bytes = response.data;

        String contentHeader;
        // Decompress the body depending on the value of a response header
        if (response.headers.containsKey(decodeString("").intern())) {
            contentHeader = response.headers.get(decodeString("")
                    .intern());
            // A match on the first compared value takes the default branch (gzip). Otherwise a
            // match on the second value uses decompressToByteArray, and any other value leaves the
            // bytes unchanged.
            switch (contentHeader.equals(decodeString("").intern()) ? 1 : 0) {
                case 0:
                    bytes = contentHeader.equals(decodeString("").intern()) ? CompressionLibrary.decompressToByteArray(bytes) : bytes;
                    break;
                default:
                    bytes = CompressionLibrary.decompressGzipToByteArray(bytes);
                    break;
            }
        }

        // The cache entry is built from the response's caching headers, so caching follows what
        // the server allows.
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        Response<ByteArrayWrapper> val = Response.success(new ByteArrayWrapper(bytes), entry);
        return val;
    }
}
