/*
 * Gives platform services one way into the JobManager: a service builds a Common for the job id it
 * was started with, fetches the pending request, then runs it and logs the result.
 */
package com.lanmelix.com.evernote.android.job;

import android.content.Context;

import com.lanmelix.core.log.ILogger;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * How the platform services reach the {@link JobManager}.
 */
public interface JobProxy {

    /**
     * Runs the job of one id for a platform service.
     */
    final class Common {

        /**
         * Names threads job-1, job-2 and so on; the AtomicInteger keeps the numbers distinct when
         * threads are made concurrently.
         */
        public static final ThreadFactory COMMON_THREAD_FACTORY = new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "job-" + count.incrementAndGet());
            }
        };

        private final Context context;
        private final ILogger logger;
        private final int jobId;

        public Common(Context context, ILogger logger, int jobId) {
            this.context = context;
            this.logger = logger;
            this.jobId = jobId;
        }

        /**
         * @return The scheduled request of this id, or null when there is none.
         */
        public JobRequest getPendingRequest(boolean cleanUpTransient, boolean markStarting) {
            try {
                // create returns the existing manager when there is one, and a creation failure is
                // logged and treated as no pending request.
                return JobManager.create(context).getJobRequest(jobId);
            } catch (JobManagerCreateException e) {
                logger.e(e);
                return null;
            }
        }

        public Job.Result executeJobRequest(JobRequest request) {
            // instance() throws IllegalStateException unless the manager exists, so
            // getPendingRequest must be called first.
            Job.Result result = JobManager.instance().run(request);
            logger.d("Job %d %s finished with %s", jobId, request.getTag(), result);
            return result;
        }
    }
}
