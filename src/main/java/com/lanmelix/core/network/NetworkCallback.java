package com.lanmelix.core.network;

import java.util.Map;

/**
 * Receives the outcome of a network request.
 *
 * @param <T> The type of the parsed response.
 */
public interface NetworkCallback<T> {

    void onFinished(T response);

    void onError(BaseNetworkError networkError);

    void onHeaders(Map<String, String> headers);
}
