package com.lanmelix.core.async;

import com.lanmelix.core.util.IContext;
import com.lanmelix.core.util.Status;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A unit of work run by an {@link AsyncTaskQueue}. The queue sets its status and reports the
 * result through {@link #onFinished(Object)} or {@link #onError(Throwable)}.
 */
public abstract class Task {

    private static final AtomicInteger nextToken = new AtomicInteger(1);

    private final int token = nextToken.getAndIncrement();
    private volatile Status status = Status.Initialize;
    private long pendingTime;
    private long startTime;
    private long endTime;
    private IContext context;

    /**
     * Does the work on the queue's thread.
     *
     * @return The result handed to {@link #onFinished(Object)}.
     */
    public abstract Object execute() throws Exception;

    public void onFinished(Object result) {
    }

    public void onError(Throwable error) {
    }

    public int getToken() {
        return token;
    }

    public Status getTaskStatus() {
        return status;
    }

    public void setTaskStatus(Status status) {
        long now = System.currentTimeMillis();
        switch (status) {
            case Pending:
                pendingTime = now;
                break;
            case Running:
                startTime = now;
                break;
            case FinishedSuccessfully:
            case FinishedWithError:
                endTime = now;
                break;
            default:
                break;
        }
        this.status = status;
    }

    /**
     * @return The milliseconds the task waited in the queue before it ran.
     */
    public long getWaitTime() {
        return startTime - pendingTime;
    }

    /**
     * @return The milliseconds the task ran.
     */
    public long getRunTime() {
        return endTime - startTime;
    }

    public IContext getContext() {
        return context;
    }

    public void setContext(IContext context) {
        this.context = context;
    }
}
