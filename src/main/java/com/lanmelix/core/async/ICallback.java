package com.lanmelix.core.async;

/**
 * Receives the result of an operation.
 *
 * @param <T> The type of the result.
 */
public interface ICallback<T> {

    void onFinished(T result);
}
