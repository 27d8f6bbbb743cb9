package com.lanmelix.core.async;

/**
 * The life cycle of an {@link AsyncTaskQueue}.
 */
public enum QueueState {
    CREATED,
    STARTING,
    READY,
    QUIT
}
