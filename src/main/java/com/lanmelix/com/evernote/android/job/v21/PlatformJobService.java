/*
 * Runs platform JobScheduler jobs on a shared cached thread pool. Each start request becomes a
 * runnable that builds a JobProxy.Common for the job id, fetches the pending JobRequest, executes
 * it and passes any throwable to CaughtExceptionManager. onStartJob returns true, so the system
 * waits until the worker calls jobFinished. onStopJob cancels the matching Job held by JobManager,
 * if there is one. Text such as the logger tag is kept as int arrays and rebuilt by decodeString
 * through BlockCipher.
 */
package com.lanmelix.com.evernote.android.job.v21;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.cipher.util.BlockCipher;
import com.lanmelix.com.evernote.android.job.Job;
import com.lanmelix.com.evernote.android.job.JobManager;
import com.lanmelix.com.evernote.android.job.JobProxy;
import com.lanmelix.com.evernote.android.job.JobRequest;
import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PlatformJobService extends JobService {

    private static int dispatchSlot = 0;
    private static int dispatchCursor = 1;
    /**
     * Key table for decodeString. Each call hands BlockCipher.transform a fresh clone, so this
     * static array itself is never passed out.
     */
    private static int[] scrambleKeys = new int[]{-605971279, -129752660, 29306162, 1987101880, 1504392523, -2014217803, 2052623711, -854559310, -720179769, -1834365683, 1133624405, -2126549908, 2458176, 1496164319, 1282058242, -774973350, 890225511, -1915342202};

    private static final ILogger logger = new Logger(decodeString(new int[]{1274783244, 198708852, -401111923, -1918218872, -2002231804, -308355659, 1447690095, -701456985, -1453970782, 1919201607}, 18).intern());

    /**
     * A cached pool creates threads on demand and reuses idle ones, so several jobs can run at the
     * same time. Its threads come from the factory that JobProxy.Common shares.
     */
    private static final ExecutorService EXECUTOR_SERVICE = Executors.newCachedThreadPool(JobProxy.Common.COMMON_THREAD_FACTORY);

    static {
        int slot = dispatchCursor + 63;
        dispatchSlot = slot % 128;
        if (slot % 2 != 0) {
            ((PlatformJobService) null).superHashCode();
        }
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // onStartJob is called on the app's main thread, so the job's work is moved to the pool
        // rather than run here.
        EXECUTOR_SERVICE.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int jobId = params.getJobId();
                    JobProxy.Common common = new JobProxy.Common(PlatformJobService.this, logger, jobId);

                    // A null result means there is nothing to run for this id. The early return
                    // still passes through the finally block, so completion is reported.
                    JobRequest request = common.getPendingRequest(true, true);
                    if (request == null) {
                        return;
                    }

                    common.executeJobRequest(request);
                } catch (Throwable e) {
                    CaughtExceptionManager.handleException(e);
                } finally {
                    // This runs on every path out of the runnable, including the early return and
                    // a thrown error, so the system is always told the job ended. false asks it
                    // not to reschedule.
                    jobFinished(params, false);
                }
            }
        });
        int slot = 105 + dispatchSlot;
        dispatchCursor = slot % 128;
        if (slot % 2 != 0) {
        }
        // true tells the system that work goes on in another thread and that it must wait for
        // jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // getJob yields null when JobManager holds no Job for this id. Both the switch below and
        // the if after it branch on that case.
        Job job = JobManager.instance().getJob(params.getJobId());
        switch (job == null ? '\267' : 'D') {
            case 'D':
                break;
            default:
                // The message text is decoded but not logged
                decodeString(new int[]{-1511878995, 941190476, 258549215, 1686368310, -1415686982, -166347057, 1938850246, -105099199, 1550890213, -261985422, 2114163863, 1182439612, -292498995, -2099734383, -486600153, 1398547631, -1188244218, -52069020}, 34).intern();
                break;
        }
        if (job != null) {
            int slot = dispatchCursor + 5;
            dispatchSlot = slot % 128;
            if (slot % 2 != 0) {
            }
            // Asks the running Job to stop. The worker's finally block still calls jobFinished
            // once execution returns.
            job.cancel();
            // The message text is decoded but not logged
            decodeString(new int[]{-1511878995, 941190476, 258549215, 1686368310, -1415686982, -166347057, 1938850246, -105099199, -1700449413, 1560053051, 2119156482, 903893127}, 23).intern();
            int nextSlot = dispatchSlot + 13;
            dispatchCursor = nextSlot % 128;
            switch (nextSlot % 2 == 0 ? '-' : 'D') {
                case 'D':
                    break;
                default:
                    int trap = 97 / 0;
                    break;
            }
        }
        int endSlot = dispatchSlot + 93;
        dispatchCursor = endSlot % 128;
        if (endSlot % 2 == 0) {
        }
        // false tells the system not to reschedule the stopped job.
        return false;
    }

    /**
     * Reads encoded as pairs of ints and splits each int into a high and a low 16-bit char, so
     * each pair gives a four-char block for BlockCipher.transform. For the logger tag, 10 ints
     * give 5 blocks and 20 chars, and the first 18 are kept. encoded must have an even length,
     * because index + 1 is read on every pass, and length must not exceed twice encoded.length.
     */
    private static String decodeString(int[] encoded, int length) {
        int slot = dispatchCursor + 79;
        dispatchSlot = slot % 128;
        if (slot % 2 != 0) {
        }
        char[] block = new char[4];
        // Each int carries two chars, so the output buffer holds encoded.length << 1 of them.
        char[] decoded = new char[(encoded.length << 1)];
        int[] keys = scrambleKeys.clone();
        int index = 0;
        while (true) {
            switch (index < encoded.length ? 'U' : 'H') {
                case 'H':
                    // Only the first length chars become the string, which drops the padding that
                    // fills out the last block.
                    String result = new String(decoded, 0, length);
                    int endSlot = dispatchCursor + 87;
                    dispatchSlot = endSlot % 128;
                    if (endSlot % 2 != 0) {
                    }
                    return result;
                default:
                    // Shifting right by 16 and casting to char keeps the upper half. The plain
                    // cast on the next line keeps the lower half.
                    block[0] = (char) (encoded[index] >> 16);
                    block[1] = (char) encoded[index];
                    block[2] = (char) (encoded[index + 1] >> 16);
                    block[3] = (char) encoded[index + 1];
                    BlockCipher.transform(block, keys, false);
                    decoded[index << 1] = block[0];
                    decoded[(index << 1) + 1] = block[1];
                    decoded[(index << 1) + 2] = block[2];
                    decoded[(index << 1) + 3] = block[3];
                    index += 2;
                    break;
            }
        }
    }

    // Invoked on a null reference, so reaching it raises a NullPointerException
    private int superHashCode() {
        return super.hashCode();
    }
}
