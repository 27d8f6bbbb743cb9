/*
 * Wraps a ByteArrayRequest for a URL in a RequestWrapper so the callback receives a
 * ByteArrayWrapper, and forwards header edits to the wrapped request only when it is a
 * SimpleGenericRequest.
 */
package com.lanmelix.core.network;

import com.lanmelix.core.util.ByteArrayWrapper;
import com.android.volley.Request;

import java.util.Map;

public class GetRequestWithByteArrayResponse extends RequestWrapper<ByteArrayWrapper> {

    /**
     * The flag given to ByteArrayRequest defaults to false.
     */
    public GetRequestWithByteArrayResponse(String url, NetworkCallback<ByteArrayWrapper> networkCallback) {
        this(url, networkCallback, false);
    }

    public GetRequestWithByteArrayResponse(String url, NetworkCallback<ByteArrayWrapper> networkCallback, boolean option) {
        super(new ByteArrayRequest(url, option, networkCallback));
    }

    public void setRequestHeaders(Map<String, String> map) {
        Request<ByteArrayWrapper> request = getWrappedRequest();
        if (request instanceof SimpleGenericRequest) {
            ((SimpleGenericRequest) request).setRequestHeaders(map);
        }
    }

    /**
     * Ignored when the wrapped request is not a SimpleGenericRequest; the value comes before the
     * name.
     */
    public void addRequestHeader(String value, String name) {
        Request<ByteArrayWrapper> request = getWrappedRequest();
        if (request instanceof SimpleGenericRequest) {
            ((SimpleGenericRequest) request).addRequestHeader(value, name);
        }
    }
}
