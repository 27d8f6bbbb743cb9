package com.lanmelix.com.evernote.android.job;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A request to run the job of a tag, known by its id.
 */
public final class JobRequest {

    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final int jobId = nextId.getAndIncrement();
    private final String tag;

    public JobRequest(String tag) {
        this.tag = tag;
    }

    public int getJobId() {
        return jobId;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Hands the request to the {@link JobManager}.
     *
     * @return The id that the platform service starts the job with.
     */
    public int schedule() {
        JobManager.instance().schedule(this);
        return jobId;
    }
}
