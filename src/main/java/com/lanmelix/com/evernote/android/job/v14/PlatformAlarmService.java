/*
 * Runs one scheduled job per start: it reads the job id from the intent, runs the matching pending
 * request through JobProxy.Common, finishes the wakeful intent and stops itself.
 */
package com.lanmelix.com.evernote.android.job.v14;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lanmelix.com.evernote.android.job.JobProxy;
import com.lanmelix.com.evernote.android.job.JobRequest;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;

/**
 * Runs the job whose id {@link PlatformAlarmReceiver} hands it, then stops.
 */
public final class PlatformAlarmService extends Service {

    private static final ILogger logger = new Logger();

    static Intent createIntent(Context context, int jobId) {
        return new Intent(context, PlatformAlarmService.class).putExtra(PlatformAlarmReceiver.EXTRA_JOB_ID, jobId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            JobProxy.Common common = new JobProxy.Common(this, logger,
                    intent.getIntExtra(PlatformAlarmReceiver.EXTRA_JOB_ID, -1));
            JobRequest request = common.getPendingRequest(true, true);
            if (request != null) {
                common.executeJobRequest(request);
            }
            // Runs whether or not a job ran, so the wakeful intent is finished in both cases.
            PlatformAlarmReceiver.completeWakefulIntent(intent);
        }
        // stopSelf(startId) stops only if no newer start has arrived, and START_NOT_STICKY keeps
        // the system from restarting the service without an intent.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
