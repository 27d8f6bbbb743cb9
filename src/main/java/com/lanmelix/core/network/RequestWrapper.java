/*
 * Adapts a Volley Request to the IRequest interface so callers can work with requests without
 * handling Volley types. Nearly every method forwards to the wrapped request, and the setters
 * return this so calls can be chained. The constructor rejects a null or empty URL. Checked
 * AuthFailureError from the body and header getters goes to CaughtExceptionManager and null is
 * returned instead. An error callback is forwarded only when the wrapped object is a
 * SimpleGenericRequest.
 */
package com.lanmelix.core.network;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.async.ICallback;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.util.Map;

/**
 * Wrapper for {@link Request} that exposes it through {@link IRequest}.
 */
class RequestWrapper<T> implements com.lanmelix.core.network.IRequest {
    private final Request<T> request;
    private static long xorKey = -943595850861543609L;
    /**
     * Source chars for decodeString, read by offset and length.
     */
    private static char[] charTable = {};


    RequestWrapper(Request<T> request) throws NullPointerException {
        // The field is assigned before the URL checks. A null request makes getUrl throw
        // NullPointerException on its own.
        this.request = request;

        if (null == request.getUrl()) {
            throw new NullPointerException(decodeString(0, 17, '\0').intern());
        }

        if (0 == request.getUrl()
                .length()) {
            throw new IllegalArgumentException(decodeString(17, 19, '\0').intern());
        }
    }

    /**
     * Recover a string from the static char table. Each char is XORed with its index times
     * a fixed long key and with the given key.
     * @param offset Where to start reading in from the static table
     * @param length How many chars to read in
     * @param key Char XORed into every decoded char
     * @return The recovered string
     */
    private static String decodeString(int offset, int length, char key) {
        // Clamps the read to the table: with offset 17 and length 19, at most charTable.length -
        // 17 chars are read, and 0 when the table is shorter than the offset.
        length = Math.max(0, Math.min(length, charTable.length - offset));
        char[] result = new char[length];
        for (int index = 0; index < length; index++) {
            // index * xorKey is a long, and XORing it with the table char and key then casting
            // keeps only the low 16 bits.
            result[index] = (char) (charTable[offset + index] ^ index * xorKey ^ key);
        }
        return new String(result);
    }


    @Override
    public void cancelRequest() {
        request.cancel();
    }

    public Request<T> getWrappedRequest() {
        return request;
    }

    @Override
    public Object getRequest() {
        // Returns the same object as getWrappedRequest, typed as Object to fit the interface.
        Request<T> result = getWrappedRequest();
        return result;
    }

    @Override
    public byte[] getRequestBody() {
        byte[] body;
        try {
            body = request.getBody();
        } catch (AuthFailureError authFailureError) {
            CaughtExceptionManager.handleException(authFailureError);
            // Callers must expect a null body when authentication data cannot be produced.
            return null;
        }
        return body;
    }

    @Override
    public String getRequestBodyContentType() {
        String response = request.getBodyContentType();
        return response;
    }

    @Override
    public String getRequestCacheKey() {
        String result = request.getCacheKey();
        return result;
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        Map<String, String> headers;
        try {
            headers = request.getHeaders();
        } catch (AuthFailureError authFailureError) {
            CaughtExceptionManager.handleException(authFailureError);
            // As with the body, a null map means header creation failed, not that there are no
            // headers.
            return null;
        }
        return headers;
    }

    @Override
    public int getRequestSequence() {
        int sequence = request.getSequence();
        return sequence;
    }

    @Override
    public Object getRequestTag() {
        Object tag = request.getTag();
        return tag;
    }

    @Override
    public int getRequestTrafficStatsTag() {
        int result = request.getTrafficStatsTag();
        return result;
    }

    @Override
    public com.lanmelix.core.network.IRetryPolicy getRetryPolicy() {
        // A new wrapper is built on each call, so two calls return different wrapper objects
        // around the same policy.
        RetryPolicyWrapper retryPolicy = new RetryPolicyWrapper<>(request.getRetryPolicy());
        return retryPolicy;
    }

    @Override
    public int getTimeoutMs() {
        int ret = request.getTimeoutMs();
        return ret;
    }

    @Override
    public boolean isRequestCanceled() {
        boolean ret = request.isCanceled();
        return ret;
    }

    @Override
    public void setErrorCallback(ICallback errorCallback) {
        // Only a SimpleGenericRequest can take the callback. Any other request type falls to the
        // ')' case, and the callback is ignored.
        switch (request instanceof SimpleGenericRequest ? 'R' : ')') {
            case ')':
                break;
            default:
                ((SimpleGenericRequest) request).setErrorCallback(errorCallback);
                break;
        }
    }

    @Override
    public com.lanmelix.core.network.IRequest<?, ?> setRequestRetryPolicy(com.lanmelix.core.network.IRetryPolicy policy) {
        // A null policy throws NullPointerException here. The policy returned by getPolicy
        // replaces the request's current retry policy.
        request.setRetryPolicy(policy.getPolicy());
        return this;
    }

    @Override
    public com.lanmelix.core.network.IRequest<?, ?> setRequestSequence(int sequence) {
        request.setSequence(sequence);
        return this;
    }

    @Override
    public com.lanmelix.core.network.IRequest<?, ?> setRequestShouldCache(boolean shouldCache) {
        request.setShouldCache(shouldCache);
        return this;
    }

    @Override
    public com.lanmelix.core.network.IRequest<?, ?> setRequestTag(Object tag) {
        request.setTag(tag);
        return this;
    }

    @Override
    public boolean shouldCache() {
        return request.shouldCache();
    }
}
