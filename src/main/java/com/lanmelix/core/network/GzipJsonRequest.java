/*
 * Builds a request whose response is turned into a JSONObject, optionally decompressed first, and
 * hands that object to a NetworkCallback. The constructor stores the callback and a skip flag, and
 * it can add two extra request headers. parseNetworkResponse first reports the response headers.
 * It then returns early for a missing listener, the skip flag, an empty body or a not-modified
 * reply, and otherwise parses the JSON. onResponseParsed then delivers the result to the same
 * listener. Header names and values come from decodeString, which reads slices of a static
 * character table.
 */
package com.lanmelix.core.network;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.util.CompressionLibrary;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

final class GzipJsonRequest extends SimpleGenericRequest {
    private static int branchCounter = 0;
    private static int branchIndex = 1;
    private static long cipherKey = 1154733853500777792L;
    private static char[] cipherTable = {};
    /**
     * May be null; parseNetworkResponse then returns a success with a null result, and
     * onResponseParsed makes no call.
     */
    private final NetworkCallback<JSONObject> listener;
    /**
     * When true, a response is still reported through onHeaders but produces a null success
     * without reading the body.
     */
    private boolean skipParsing;
    private byte[] retainBody = null;

    static {
        new Logger();
        int i = branchCounter + 35;
        branchIndex = i % 128;
        if (i % 2 == 0) {
        }
    }

    GzipJsonRequest(int method, String url, byte[] body, boolean skipParsing, boolean withExtraHeaders, NetworkCallback<JSONObject> networkCallback) {
        super(method, url, body, networkCallback);
        decodeString(0, 27, '\0').intern();
        (new Object[1])[0] = url;
        this.listener = networkCallback;
        this.skipParsing = skipParsing;
        // Both extra headers use the name decoded from offset 27 and differ only in the value
        // slice, 31 or 47.
        if (withExtraHeaders) {
            addRequestHeader(decodeString(27, 4, '\ude3c').intern(), decodeString(31, 16, '\u7856').intern());
            addRequestHeader(decodeString(27, 4, '\ude3c').intern(), decodeString(47, 15, '\u59ef').intern());
        }
    }

    // Decodes an obfuscated string from the shared character table.
    private static String decodeString(int offset, int length, char key) {
        // The length is clamped to what remains in the table, so a table of 10 chars with offset 8
        // and length 5 yields 2 chars; an offset past the end gives 0, never a negative array
        // size.
        length = Math.max(0, Math.min(length, cipherTable.length - offset));
        int i = branchIndex + 89;
        branchCounter = i % 128;
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            // Each output char XORs its table entry with index times cipherKey and with the
            // per-call key, so the same slice decodes differently under different keys.
            chars[index] = (char) (cipherTable[offset + index] ^ index * cipherKey ^ key);
        }
        String result = new String(chars);
        int i1 = branchCounter + 21;
        branchIndex = i1 % 128;
        return result;
    }

    @Override
    public final byte[] getBody() {
        int i = branchIndex + 11;
        branchCounter = i % 128;
        if (i % 2 != 0) {
        }
        // The body comes from the superclass unchanged.
        byte[] body = super.getBody();
        int i1 = branchCounter + 51;
        branchIndex = i1 % 128;
        if (i1 % 2 == 0) {
        }
        return body;
    }

    @Override
    final void onResponseParsed(Object o) {
        int i = branchCounter + 111;
        branchIndex = i % 128;
        // The object is whatever parseNetworkResponse produced and may be null for skipped, empty
        // or listener-less responses.
        JSONObject object = (JSONObject) o;
        if (listener != null) {
            int i1 = branchIndex + 27;
            branchCounter = i1 % 128;
            // Any Throwable from the callback goes to the exception manager instead of
            // propagating.
            try {
                listener.onFinished(object);
                return;
            } catch (Throwable e) {
                CaughtExceptionManager.handleException(e);
            }
        }
        int i2 = branchCounter + 19;
        branchIndex = i2 % 128;
    }

    @Override
    protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        String charset = null;
        int i = branchIndex + 65;
        branchCounter = i % 128;
        if (this.listener != null) {
            // Headers are reported before every early return, so skipped and empty responses still
            // deliver them.
            this.listener.onHeaders(response.headers);
            int i1 = branchCounter + 101;
            branchIndex = i1 % 128;
        }
        String text = null;
        try {
            decodeString(62, 30, '\u75a5').intern();
            if (this.listener == null) {
                decodeString(92, 36, '\udd33').intern();
                return Response.success(null, null);
            }
            if (skipParsing) {
                int i1 = branchIndex + 11;
                branchCounter = i1 % 128;
                decodeString(128, 47, '\0').intern();
                return Response.success(null, null);
            }
            // A not-modified reply is treated as a parse error rather than served from cache.
            if (response.notModified) {
                decodeString(175, 58, '\ub104').intern();
                return Response.error(new ParseError(response));
            }
            byte[] data = response.data;
            // If the named header equals the string at offset 27, the body is gunzipped; if it
            // equals the string at offset 233, the other decompressor runs; any other value leaves
            // the bytes as they are.
            if (response.headers.containsKey(decodeString(31, 16, '\u7856').intern())) {
                String encoding = response.headers.get(decodeString(31, 16, '\u7856').intern());
                if (encoding.equals(decodeString(27, 4, '\ude3c').intern())) {
                    int i1 = branchCounter + 57;
                    branchIndex = i1 % 128;
                    data = CompressionLibrary.decompressGzipToByteArray(data);
                } else {
                    data = encoding.equals(decodeString(233, 7, '\0').intern())
                            ? CompressionLibrary.decompressToByteArray(data) : data;
                }
            }
            // Volley's parseCharset falls back to ISO-8859-1 when the headers name no charset.
            charset = HttpHeaderParser.parseCharset(response.headers);
            text = new String(data, charset);
            // An empty body is a success with a null result, not a JSON error.
            if (text.equals("")) {
                decodeString(62, 30, '\u75a5').intern();
                return Response.success(null, null);
            }
            decodeString(240, 32, '\0').intern();
            (new Object[1])[0] = text;
            // The cache entry from the response headers is attached only to a successful parse.
            Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
            return Response.success(new JSONObject(text), entry);
        } catch (UnsupportedEncodingException e) {
            // This branch is reached when the named charset is not supported by new String.
            CaughtExceptionManager.handleException(e);
            decodeString(272, 64, '\0').intern();
            (new Object[1])[0] = charset;
            return Response.error(new ParseError(response));
        } catch (JSONException e) {
            // Malformed JSON is reported to the exception manager and returned as a ParseError.
            CaughtExceptionManager.handleException(e);
            decodeString(336, 62, '\uef61').intern();
            Object[] logArgs = {charset, text};
            return Response.error(new ParseError(response));
        }
    }
}
