package com.lanmelix.core.network;

import com.android.volley.RetryPolicy;

/**
 * Exposes a Volley {@link RetryPolicy} through {@link IRetryPolicy}.
 */
public class RetryPolicyWrapper<T extends RetryPolicy> implements IRetryPolicy {

    private final T policy;

    public RetryPolicyWrapper(T policy) {
        this.policy = policy;
    }

    @Override
    public T getPolicy() {
        return policy;
    }
}
