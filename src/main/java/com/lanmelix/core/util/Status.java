package com.lanmelix.core.util;

/**
 * The state of a task.
 */
public enum Status {
    Initialize,
    Pending,
    Running,
    FinishedSuccessfully,
    FinishedWithError
}
