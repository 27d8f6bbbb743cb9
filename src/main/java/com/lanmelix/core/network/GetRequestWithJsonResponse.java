/*
 * Sends a GET with no body through GzipJsonRequest and hands the parsed JSONObject to the
 * callback; header edits reach the wrapped request only when it is a SimpleGenericRequest.
 */
package com.lanmelix.core.network;

import com.android.volley.Request;

import java.util.Map;

import org.json.JSONObject;

public class GetRequestWithJsonResponse extends RequestWrapper<JSONObject> {

    public GetRequestWithJsonResponse(String url, NetworkCallback<JSONObject> networkCallback) {
        this(url, networkCallback, false);
    }

    public GetRequestWithJsonResponse(String url, NetworkCallback<JSONObject> networkCallback, boolean option) {
        // 0 is Volley's Request.Method.GET; the body is null and the second flag is fixed to
        // false.
        super(new GzipJsonRequest(0, url, null, option, false, networkCallback));
    }

    public void setRequestHeaders(Map<String, String> map) {
        Request<JSONObject> request = getWrappedRequest();
        if (request instanceof SimpleGenericRequest) {
            ((SimpleGenericRequest) request).setRequestHeaders(map);
        }
    }

    /**
     * Takes the value before the name, the same order SimpleGenericRequest.addRequestHeader
     * expects.
     */
    public void addRequestHeader(String value, String name) {
        Request<JSONObject> request = getWrappedRequest();
        if (request instanceof SimpleGenericRequest) {
            ((SimpleGenericRequest) request).addRequestHeader(value, name);
        }
    }
}
