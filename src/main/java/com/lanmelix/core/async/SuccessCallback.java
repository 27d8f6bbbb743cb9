package com.lanmelix.core.async;

/**
 * A callback that is only called when the operation succeeded.
 *
 * @param <T> The type of the result.
 */
public interface SuccessCallback<T> extends ICallback<T> {
}
