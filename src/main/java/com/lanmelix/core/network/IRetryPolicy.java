package com.lanmelix.core.network;

import com.android.volley.RetryPolicy;

/**
 * The retry policy of a request.
 */
public interface IRetryPolicy {

    RetryPolicy getPolicy();
}
