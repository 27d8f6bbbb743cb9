/*
 * Sends a POST carrying the given bytes through GzipJsonRequest and hands the parsed JSONObject to
 * the callback; header edits reach the wrapped request only when it is a SimpleGenericRequest.
 */
package com.lanmelix.core.network;

import com.android.volley.Request;

import java.util.Map;

import org.json.JSONObject;

public class PostRequestWithJsonResponse extends RequestWrapper<JSONObject> {

    public PostRequestWithJsonResponse(String url, byte[] body, NetworkCallback<JSONObject> networkCallback) {
        // Both flags default to false.
        this(url, body, false, false, networkCallback);
    }

    public PostRequestWithJsonResponse(String url, byte[] body, boolean option, boolean secondOption, NetworkCallback<JSONObject> networkCallback) {
        // 1 is Volley's Request.Method.POST; the body array is passed on as given.
        super(new GzipJsonRequest(1, url, body, option, secondOption, networkCallback));
    }

    public void setRequestHeaders(Map<String, String> map) {
        Request<JSONObject> request = getWrappedRequest();
        if (request instanceof SimpleGenericRequest) {
            ((SimpleGenericRequest) request).setRequestHeaders(map);
        }
    }

    public void addRequestHeader(String value, String name) {
        Request<JSONObject> request = getWrappedRequest();
        if (request instanceof SimpleGenericRequest) {
            ((SimpleGenericRequest) request).addRequestHeader(value, name);
        }
    }
}
