package com.lanmelix;

import com.lanmelix.core.network.IRequest;
import com.lanmelix.core.network.NetworkCallback;
import com.lanmelix.core.network.PostRequestWithJsonResponse;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Creates the library's requests.
 */
final class RequestFactory {

    private RequestFactory() {
    }

    /**
     * @return A POST of the JSON text that answers with JSON.
     */
    static IRequest createSecurePostRequest(String url, String json, NetworkCallback<JSONObject> callback) {
        return new PostRequestWithJsonResponse(url, json.getBytes(StandardCharsets.UTF_8), callback);
    }
}
