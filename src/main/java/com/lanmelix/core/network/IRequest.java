package com.lanmelix.core.network;

import com.lanmelix.core.async.ICallback;

import java.util.Map;

/**
 * A network request that an {@link INetworkManager} sends.
 *
 * @param <T> The type of the parsed response.
 * @param <E> The type of the error callback's value.
 */
public interface IRequest<T, E> {

    void cancelRequest();

    Object getRequest();

    byte[] getRequestBody();

    String getRequestBodyContentType();

    String getRequestCacheKey();

    Map<String, String> getRequestHeaders();

    int getRequestSequence();

    Object getRequestTag();

    int getRequestTrafficStatsTag();

    IRetryPolicy getRetryPolicy();

    int getTimeoutMs();

    boolean isRequestCanceled();

    void setErrorCallback(ICallback<E> errorCallback);

    IRequest<?, ?> setRequestRetryPolicy(IRetryPolicy policy);

    IRequest<?, ?> setRequestSequence(int sequence);

    IRequest<?, ?> setRequestShouldCache(boolean shouldCache);

    IRequest<?, ?> setRequestTag(Object tag);

    boolean shouldCache();
}
