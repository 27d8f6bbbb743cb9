/*
 * JobManager calls onRunJob only when cancel has not been called first, and the returned Result
 * decides whether the request stays scheduled.
 */
package com.lanmelix.com.evernote.android.job;

/**
 * The work that runs for a {@link JobRequest}.
 */
public abstract class Job {

    public enum Result {
        SUCCESS,
        FAILURE,
        RESCHEDULE
    }

    private volatile boolean canceled;

    protected abstract Result onRunJob(JobRequest request);

    public final void cancel() {
        canceled = true;
    }

    public final boolean isCanceled() {
        return canceled;
    }
}
