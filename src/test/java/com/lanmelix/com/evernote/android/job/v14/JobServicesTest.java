/*
 * Robolectric tests for three job entry points: an alarm receiver that starts a service, a GCM
 * task service, and a platform job service. A single job creator records each tag it runs in a
 * shared list, returns FAILURE for tags starting with fail, and builds no job for tags starting
 * with unknown. Each test schedules a JobRequest, drives one entry point, and checks which tags
 * ran and what result was reported.
 */
package com.lanmelix.com.evernote.android.job.v14;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobParameters;
import android.content.Intent;
import android.os.PowerManager;

import com.google.android.gms.gcm.TaskParams;
import com.lanmelix.com.evernote.android.job.Job;
import com.lanmelix.com.evernote.android.job.JobManager;
import com.lanmelix.com.evernote.android.job.JobRequest;
import com.lanmelix.com.evernote.android.job.gcm.PlatformGcmService;
import com.lanmelix.com.evernote.android.job.v21.PlatformJobService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class JobServicesTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Static, so the creator built in the first test writes to the same list every later test
     * reads. It is cleared before each test.
     */
    private static final List<String> ran = new CopyOnWriteArrayList<>();
    private static boolean creatorAdded;

    @Before
    public void addCreator() throws Exception {
        ran.clear();
        // The static flag makes sure the creator is added only once, however many tests run in
        // this class.
        if (creatorAdded) {
            return;
        }
        creatorAdded = true;
        // Returning null for unknown tags means no job can be built for them.
        JobManager.create(context).addJobCreator(tag -> tag.startsWith("unknown") ? null : new Job() {
            @Override
            protected Result onRunJob(JobRequest request) {
                ran.add(request.getTag());
                return request.getTag().startsWith("fail") ? Result.FAILURE : Result.SUCCESS;
            }
        });
    }

    @Test
    public void alarmReceiverStartsTheServiceThatRunsTheJob() {
        int id = new JobRequest("alarm").schedule();
        new PlatformAlarmReceiver().onReceive(context, PlatformAlarmReceiver.createIntent(context, id));
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(PlatformAlarmService.class.getName(), started.getComponent().getClassName());
        // the device stays awake from the alarm until the service has run the job
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        // Starting the service is what runs the job and releases the wake lock the receiver took.
        Robolectric.buildService(PlatformAlarmService.class, started).create().startCommand(0, 1);
        assertEquals(List.of("alarm"), ran);
        assertFalse(wakeLock.isHeld());
        // A second start with the same intent runs nothing new, so the list stays at one entry.
        Robolectric.buildService(PlatformAlarmService.class, started).create().startCommand(0, 2);
        assertEquals(1, ran.size());
    }

    @Test
    public void gcmServiceRunsTheJobOfTheTaskTagAndReportsItsResult() {
        PlatformGcmService service = Robolectric.buildService(PlatformGcmService.class).create().get();
        service.onInitializeTasks();
        // The results are 0 for success and 2 for failure. Failure is reported for a job that
        // fails, for a tag the creator declines, and for an id that was never scheduled.
        assertEquals(0, service.onRunTask(new TaskParams(String.valueOf(new JobRequest("gcm").schedule()))));
        assertEquals(2, service.onRunTask(new TaskParams(String.valueOf(new JobRequest("fail").schedule()))));
        assertEquals(2, service.onRunTask(new TaskParams(String.valueOf(new JobRequest("unknown").schedule()))));
        assertEquals(2, service.onRunTask(new TaskParams("999")));
        // Only jobs the creator could build reached onRunJob, in the order the tasks were run.
        assertEquals(List.of("gcm", "fail"), ran);
    }

    @Test
    public void jobServiceRunsTheJobOnItsPoolAndFinishesIt() throws Exception {
        int id = new JobRequest("platform").schedule();
        PlatformJobService service = Robolectric.buildService(PlatformJobService.class).create().get();
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        // An instance is allocated without running a constructor, and its jobId is then set by
        // reflection, so onStartJob sees the scheduled request's id.
        JobParameters params = (JobParameters) unsafe.getClass().getMethod("allocateInstance", Class.class)
                .invoke(unsafe, JobParameters.class);
        ReflectionHelpers.setField(params, "jobId", id);

        // Returning true means the work continues off the calling thread, so the loop below waits
        // up to 5 seconds for the service to report the job finished.
        assertTrue(service.onStartJob(params));
        long end = System.currentTimeMillis() + 5000;
        while (!shadowOf(service).getIsJobFinished() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(shadowOf(service).getIsJobFinished());
        assertEquals(List.of("platform"), ran);
        assertTrue(JobManager.instance().getJob(id) != null);
        // Stopping after the run marks the stored job as canceled; an id that was never scheduled
        // gives null.
        service.onStopJob(params);
        assertTrue(JobManager.instance().getJob(id).isCanceled());
        assertNull(JobManager.instance().getJob(-1));
    }
}
