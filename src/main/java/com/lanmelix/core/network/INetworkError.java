package com.lanmelix.core.network;

import java.util.Map;

/**
 * A failed network request.
 *
 * @param <E> The type of the underlying error.
 */
public interface INetworkError<E> {

    long getNetworkTimeMs();

    int getStatusCode();

    Map<String, String> getResponseHeaders();

    byte[] getResponseBody();
}
