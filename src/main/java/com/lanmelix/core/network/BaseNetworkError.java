/*
 * Adapts a Volley error to the INetworkError interface, reporting the HTTP status, headers, body
 * and timing from the error's network response when there is one. The status, header and body
 * accessors fall back to -1 or null when the error or its response is absent, so a parse error
 * built by createParseError can be queried even though no server reply exists. The static
 * branchCounter and branchIndex fields are shared by all instances and rewritten modulo 128 by
 * nearly every method, and their parity picks between the paired branches.
 */
package com.lanmelix.core.network;

import com.protection.strings.Scrambler;
import com.lanmelix.core.log.Logger;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;

import java.util.Map;

public class BaseNetworkError implements INetworkError<VolleyError> {

    /**
     * Static mutable counters shared across all instances and threads with no synchronization;
     * every write reduces the value modulo 128, keeping it in 0..127.
     */
    private static int branchCounter = 0;
    private static int branchIndex = 1;
    private final VolleyError volleyError;
    /**
     * Key handed to Scrambler.transform and also mixed into every character from index 4 onward in
     * decodeString.
     */
    private static long stringKey = 3325097921498464568L;

    static {
        // Runs once at class load; a Logger is constructed and not kept.
        new Logger();
        int i = branchCounter + 19;
        branchIndex = i % 128;
        if (i % 2 == 0) {
        }
    }

    /**
     * Stores the error as given; a null error is accepted, and the status, header and body
     * accessors then report -1 or null.
     */
    public BaseNetworkError(VolleyError volleyError) {
        this.volleyError = volleyError;
    }

    /**
     * Wraps a fresh ParseError that has no network response, so getStatusCode yields -1 and the
     * header and body accessors yield null.
     */
    public static INetworkError createParseError() {
        BaseNetworkError baseNetworkError = new BaseNetworkError(new ParseError());
        int i = branchIndex + 59;
        branchCounter = i % 128;
        if (i % 2 != 0) {
        }
        return baseNetworkError;
    }

    @Override
    public long getNetworkTimeMs() {
        int i = branchIndex + 75;
        branchCounter = i % 128;
        boolean odd = i % 2 != 0;
        // Delegates to the wrapped error's own timing value.
        long networkTimeMs = this.volleyError.getNetworkTimeMs();
        if (odd) {
            int i2 = 80 / 0;
        }
        return networkTimeMs;
    }

    public Exception getException() {
        int i = branchIndex + 43;
        branchCounter = i % 128;
        if (i % 2 != 0) {
        }
        // The wrapped VolleyError itself is returned as the Exception, since VolleyError is an
        // Exception subclass.
        VolleyError volleyError2 = this.volleyError;
        int i2 = branchIndex + 61;
        branchCounter = i2 % 128;
        if (i2 % 2 != 0) {
            ((BaseNetworkError) null).superHashCode();
        }
        return volleyError2;
    }

    @Override
    public int getStatusCode() {
        // A missing error, a missing response and any Throwable raised while reading all end in
        // -1, so callers see one value meaning no status is available.
        try {
            if (this.volleyError != null) {
                int i = branchCounter + 23;
                branchIndex = i % 128;
                if (i % 2 == 0) {
                    NetworkResponse networkResponse = this.volleyError.networkResponse;
                    int i2 = 90 / 0;
                }
                // Example: a reply with status 404 yields 404, while an error built without a
                // response yields -1.
                if (this.volleyError.networkResponse != null) {
                    return this.volleyError.networkResponse.statusCode;
                }
            }
        } catch (Throwable th) {
            decodeString("").intern();
            return -1;
        }
        int i3 = branchCounter + 111;
        branchIndex = i3 % 128;
        if (i3 % 2 == 0) {
        }
        return -1;
    }

    @Override
    public Map<String, String> getResponseHeaders() {
        if (this.volleyError != null) {
            int i = branchCounter + 17;
            branchIndex = i % 128;
            if (i % 2 == 0) {
            }
            // Returns the response's own header map, so a caller's edits are seen by anyone else
            // holding that response; null when Volley produced no response.
            Map<String, String> map = this.volleyError.networkResponse != null
                    ? this.volleyError.networkResponse.headers : null;
            int i2 = branchCounter + 25;
            branchIndex = i2 % 128;
            if (i2 % 2 == 0) {
            }
            return map;
        }
        // Reached only when no error is wrapped.
        int i4 = branchIndex + 59;
        branchCounter = i4 % 128;
        switch (i4 % 2 != 0 ? 'W' : '6') {
            case '6':
                return null;
            default:
                int length = ((Object[]) null).length;
                return null;
        }
    }

    @Override
    public byte[] getResponseBody() {
        // 'P' marks a wrapped error and 'c' a null one; with an error, the raw response bytes are
        // returned, or null when there is no response.
        switch (this.volleyError == null ? 'c' : 'P') {
            case 'P': {
                int i = branchIndex + 123;
                branchCounter = i % 128;
                if (i % 2 != 0) {
                }
                return this.volleyError.networkResponse != null
                        ? this.volleyError.networkResponse.data : null;
            }
            default: {
                int i = branchCounter + 33;
                branchIndex = i % 128;
                if (i % 2 == 0) {
                }
                return null;
            }
        }
    }

    // Decodes an encoded string constant.
    private static String decodeString(String str) {
        char[] charArray;
        int i = branchCounter + 7;
        branchIndex = i % 128;
        if (i % 2 == 0) {
        }
        switch (str == null ? '\"' : 'W') {
            case '\"':
                charArray = null;
                break;
            default:
                int i4 = branchIndex + 121;
                branchCounter = i4 % 128;
                if (i4 % 2 != 0) {
                }
                charArray = str.toCharArray();
                break;
        }
        // Scrambler.transform first runs over the whole array with stringKey; the loop below then
        // rewrites each char from index 4 by XOR with one of the first four chars, cycling by (i -
        // 4) % 4, and with (i - 4) times the key, truncated to a char.
        char[] chars = Scrambler.transform(stringKey, charArray);
        // The first four chars serve only as mixing material and are left out of the result.
        for (int i6 = 4; i6 < chars.length; i6++) {
            int i8 = branchIndex + 45;
            branchCounter = i8 % 128;
            if (i8 % 2 != 0) {
            }
            int i9 = i6 - 4;
            chars[i6] = (char) (((((long) chars[i9 % 4]) ^ ((long) chars[i6])) ^ (((long) i9) * stringKey)));
            int i12 = branchCounter + 87;
            branchIndex = i12 % 128;
            if (i12 % 2 == 0) {
                int i13 = 38 / 0;
            }
        }
        // Example: a 7-char array gives a 3-char string from indices 4 to 6; an array shorter than
        // 4 gives an empty string.
        return chars.length < 4 ? "" : new String(chars, 4, chars.length - 4);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
