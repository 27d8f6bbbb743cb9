/*
 * Base Volley request holding a fixed body, a lazily built mutable header map and an optional body
 * content type taken from the headers. Successful results pass through the final deliverResponse
 * to the subclass hook onResponseParsed. Failures first reach the optional errorCallback in
 * parseNetworkError and then, wrapped in a BaseNetworkError, the NetworkCallback given to the
 * constructor. Header edits copy Volley's default headers into a HashMap once, apply the change,
 * and then move one header entry into bodyContentType so that getBodyContentType returns it. The
 * static counters are shared by all instances and rewritten modulo 128 throughout.
 */
package com.lanmelix.core.network;

import com.protection.strings.CharShuffler;
import com.lanmelix.core.async.ICallback;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class SimpleGenericRequest<T> extends Request<T> {

    /**
     * Shared by all instances with no synchronization; each write keeps the value in 0..127.
     */
    private static int branchCounter = 0;
    private static int branchIndex = 1;
    private final byte[] body;
    /**
     * Null until the first successful getHeaders call; after that the same HashMap is returned and
     * changed by the header setters.
     */
    private Map<String, String> headers;
    /**
     * Set only by extractBodyContentTypeHeader; while it is null, getBodyContentType falls back to
     * Volley's default.
     */
    private String bodyContentType;
    /**
     * Optional hook that receives the raw VolleyError during parseNetworkError; subclasses set it.
     */
    private ICallback<Exception> errorCallback;

    /**
     * Substitution table that decodeString reads at the indices CharShuffler.cellIndex returns.
     */
    private static char[] cipherTable = {};
    /**
     * Grid key passed to every CharShuffler call in decodeString.
     */
    private static char shuffleKey = 3;

    /**
     * Called from deliverResponse with each parsed result; it is the only path by which subclasses
     * see successes.
     */
    abstract void onResponseParsed(T response);

    SimpleGenericRequest(int method, String url, byte[] body, NetworkCallback<T> networkCallback) {
        // The listener wraps each VolleyError in a BaseNetworkError before calling onError; with a
        // null callback, errors are dropped here.
        super(method, url, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError volleyError) {
                if (networkCallback != null) {
                    networkCallback.onError(new BaseNetworkError(volleyError));
                }
            }
        });
        // Kept by reference and returned unchanged from getBody.
        this.body = body;
    }

    @Override
    public byte[] getBody() {
        int i = branchCounter + 7;
        branchIndex = i % 128;
        if (i % 2 == 0) {
        }
        byte[] result = this.body;
        int i2 = branchCounter + 119;
        branchIndex = i2 % 128;
        if (i2 % 2 == 0) {
        }
        return result;
    }

    @Override
    public Map<String, String> getHeaders() {
        int i = branchCounter + 101;
        branchIndex = i % 128;
        if (i % 2 == 0) {
        }
        // Returning the cached map keeps edits made through setRequestHeaders and addRequestHeader
        // across calls.
        if (this.headers != null) {
            int i2 = branchCounter + 103;
            branchIndex = i2 % 128;
            if (i2 % 2 == 0) {
            }
            return this.headers;
        }
        try {
            // Volley's default headers are copied into a mutable HashMap once, and later calls
            // reuse that map.
            Map<String, String> defaultHeaders = super.getHeaders();
            this.headers = new HashMap<>();
            this.headers.putAll(defaultHeaders);
            return this.headers;
        } catch (AuthFailureError e) {
            // Nothing is cached on AuthFailureError, so a later call tries super.getHeaders again.
            return Collections.emptyMap();
        }
    }

    @Override
    public String getBodyContentType() {
        int i = branchCounter + 7;
        branchIndex = i % 128;
        if (i % 2 == 0) {
        }
        // A content type moved out of the request headers takes precedence over Volley's default.
        if (this.bodyContentType != null) {
            int i2 = branchCounter + 21;
            branchIndex = i2 % 128;
            if (i2 % 2 == 0) {
            }
            return this.bodyContentType;
        }
        String defaultType = super.getBodyContentType();
        int i3 = branchIndex + 7;
        branchCounter = i3 % 128;
        if (i3 % 2 != 0) {
        }
        return defaultType;
    }

    protected void setErrorCallback(ICallback<Exception> errorCallback) {
        int i = branchCounter + 57;
        branchIndex = i % 128;
        if (i % 2 == 0) {
        }
        // Replaces any earlier callback; passing null turns the notification off.
        this.errorCallback = errorCallback;
        int i2 = branchCounter + 115;
        branchIndex = i2 % 128;
        if (i2 % 2 == 0) {
        }
    }

    public void setRequestHeaders(Map<String, String> map) {
        int i = branchCounter + 125;
        branchIndex = i % 128;
        if (i % 2 == 0) {
        }
        // getHeaders makes sure the map exists before the merge; entries in map overwrite existing
        // ones with the same key.
        this.headers = getHeaders();
        this.headers.putAll(map);
        // Must follow the merge so that a content-type entry among the new headers is moved into
        // bodyContentType rather than left in the header map.
        extractBodyContentTypeHeader();
        int i2 = branchIndex + 11;
        branchCounter = i2 % 128;
        if (i2 % 2 != 0) {
        }
    }

    public void addRequestHeader(String value, String name) {
        int i = branchIndex + 109;
        branchCounter = i % 128;
        if (i % 2 != 0) {
            this.headers = getHeaders();
            this.headers.put(name, value);
            extractBodyContentTypeHeader();
            int length = ((Object[]) null).length;
            return;
        }
        // Stored as name mapped to value even though value is the first parameter; the extraction
        // step follows every change.
        this.headers = getHeaders();
        this.headers.put(name, value);
        extractBodyContentTypeHeader();
    }

    @Override
    protected final void deliverResponse(T response) {
        int i = branchIndex + 9;
        branchCounter = i % 128;
        if (i % 2 != 0) {
        }
        // Subclasses get results only through this hook, because this method is final.
        onResponseParsed(response);
        int i2 = branchCounter + 119;
        branchIndex = i2 % 128;
        if (i2 % 2 == 0) {
            int i3 = 41 / 0;
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        int i = branchIndex + 123;
        branchCounter = i % 128;
        if (i % 2 != 0) {
        }
        // Volley calls parseNetworkError before it delivers the error to the listener, so
        // errorCallback sees the failure ahead of NetworkCallback.onError.
        if (this.errorCallback != null) {
            this.errorCallback.onFinished(volleyError);
            int i2 = branchIndex + 87;
            branchCounter = i2 % 128;
            if (i2 % 2 != 0) {
                ((SimpleGenericRequest) null).superHashCode();
            }
        }
        // The error from Volley's default parse is what the listener then receives.
        return super.parseNetworkError(volleyError);
    }

    // Moves a header value out of the request headers into bodyContentType, if present.
    private void extractBodyContentTypeHeader() {
        int i = branchCounter + 47;
        branchIndex = i % 128;
        if (i % 2 == 0) {
        }
        // Nothing to move until getHeaders has built the map.
        if (this.headers == null) {
            return;
        }
        int i2 = branchIndex + 105;
        branchCounter = i2 % 128;
        if (i2 % 2 != 0) {
            if (!this.headers.containsKey(decodeString("", 12, (byte) 60).intern())) {
                return;
            }
        } else if (!this.headers.containsKey(decodeString("", 12, (byte) 76).intern())) {
            return;
        }
        int i3 = branchIndex + 13;
        branchCounter = i3 % 128;
        if (i3 % 2 != 0) {
        }
        // The value is copied out and its key removed, so it travels only through
        // getBodyContentType; each later header edit repeats this and may replace it.
        this.bodyContentType = this.headers.get(decodeString("", 12, (byte) 76).intern());
        this.headers.remove(decodeString("", 12, (byte) 76).intern());
    }

    // Decodes an encoded string constant using a grid substitution over cipherTable.
    private static String decodeString(String encoded, int length, byte delta) {
        int step = branchIndex + 43;
        branchCounter = step % 128;
        if (step % 2 != 0) {
        }
        char[] chars;
        switch (encoded == null ? '#' : 'H') {
            case '#':
                chars = null;
                break;
            default:
                int i2 = branchIndex + 69;
                branchCounter = i2 % 128;
                if (i2 % 2 != 0) {
                }
                chars = encoded.toCharArray();
                break;
        }
        char[] table = cipherTable;
        char key = shuffleKey;
        // The output length is the smaller of the requested length and the input length.
        length = Math.min(length, chars.length);
        char[] result = new char[length];
        // With an odd count, the last char is decoded alone by subtracting delta and left out of
        // the pair loop; for example, length 5 decodes index 4 this way and pairs indices 0–1 and
        // 2–3.
        if (length % 2 != 0) {
            length--;
            result[length] = (char) (chars[length] - delta);
        }
        if (length > 1) {
            int i3 = branchIndex + 83;
            branchCounter = i3 % 128;
            // Chars are taken in pairs. A pair sharing a grid column has both rows shifted, and a
            // pair sharing a row has both columns shifted. Any other pair takes the opposite
            // corners by swapping columns. Each resulting cell index selects the output char from
            // cipherTable.
            for (int i = 0; i < length; i += 2) {
                char first = chars[i];
                char second = chars[i + 1];
                if (first != second) {
                    int row = CharShuffler.rowOf(first, key);
                    int column = CharShuffler.columnOf(first, key);
                    int row2 = CharShuffler.rowOf(second, key);
                    int column2 = CharShuffler.columnOf(second, key);
                    if (column == column2) {
                        int i13 = branchCounter + 55;
                        branchIndex = i13 % 128;
                        if (i13 % 2 == 0) {
                        }
                        int shiftedRow = CharShuffler.shift(row, key);
                        int shiftedRow2 = CharShuffler.shift(row2, key);
                        int index = CharShuffler.cellIndex(shiftedRow, column, key);
                        int index2 = CharShuffler.cellIndex(shiftedRow2, column2, key);
                        result[i] = table[index];
                        result[i + 1] = table[index2];
                    } else if (row == row2) {
                        int i14 = branchIndex + 89;
                        branchCounter = i14 % 128;
                        if (i14 % 2 != 0) {
                        }
                        int shiftedColumn = CharShuffler.shift(column, key);
                        int shiftedColumn2 = CharShuffler.shift(column2, key);
                        int index = CharShuffler.cellIndex(row, shiftedColumn, key);
                        int index2 = CharShuffler.cellIndex(row2, shiftedColumn2, key);
                        result[i] = table[index];
                        result[i + 1] = table[index2];
                    } else {
                        int index = CharShuffler.cellIndex(row, column2, key);
                        int index2 = CharShuffler.cellIndex(row2, column, key);
                        result[i] = table[index];
                        result[i + 1] = table[index2];
                    }
                } else {
                    // Two equal chars cannot be placed in distinct cells, so both are adjusted
                    // arithmetically with delta instead, and counter parity picks the operation.
                    int i11 = branchCounter + 59;
                    branchIndex = i11 % 128;
                    if (i11 % 2 == 0) {
                        result[i] = (char) (first & delta);
                        result[i >> 0] = (char) (second | delta);
                    } else {
                        result[i] = (char) (first - delta);
                        result[i + 1] = (char) (second - delta);
                    }
                }
            }
        }
        return new String(result);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
