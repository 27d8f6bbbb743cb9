package com.lanmelix.com.evernote.android.job;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the scheduled {@link JobRequest}s and the jobs that run for them.
 */
public final class JobManager {

    /**
     * Creates the job for a request's tag, or returns null for a tag it does not know.
     */
    public interface JobCreator {
        Job create(String tag);
    }

    private static volatile JobManager instance;

    private final Context context;
    private final List<JobCreator> creators = new CopyOnWriteArrayList<>();
    private final Map<Integer, JobRequest> requests = new ConcurrentHashMap<>();
    private final Map<Integer, Job> jobs = new ConcurrentHashMap<>();

    private JobManager(Context context) {
        this.context = context;
    }

    public static JobManager create(Context context) throws JobManagerCreateException {
        if (context == null) {
            throw new JobManagerCreateException("Context is null");
        }
        synchronized (JobManager.class) {
            if (instance == null) {
                instance = new JobManager(context.getApplicationContext());
            }
        }
        return instance;
    }

    public static JobManager instance() {
        if (instance == null) {
            throw new IllegalStateException("JobManager.create() was not called");
        }
        return instance;
    }

    public void addJobCreator(JobCreator creator) {
        creators.add(creator);
    }

    void schedule(JobRequest request) {
        requests.put(request.getJobId(), request);
    }

    JobRequest getJobRequest(int jobId) {
        return requests.get(jobId);
    }

    /**
     * @return The job that runs or ran for the id, or null.
     */
    public Job getJob(int jobId) {
        return jobs.get(jobId);
    }

    /**
     * Runs the job of the request's tag, and drops the request unless the job asks to run again.
     */
    Job.Result run(JobRequest request) {
        Job job = null;
        for (JobCreator creator : creators) {
            job = creator.create(request.getTag());
            if (job != null) {
                break;
            }
        }
        if (job == null) {
            requests.remove(request.getJobId());
            return Job.Result.FAILURE;
        }
        jobs.put(request.getJobId(), job);
        Job.Result result = job.isCanceled() ? Job.Result.FAILURE : job.onRunJob(request);
        if (result != Job.Result.RESCHEDULE) {
            requests.remove(request.getJobId());
        }
        return result;
    }
}
