/*
 * Robolectric tests for the event registry and screen subscriber, for job tags stored in secure
 * preferences, and for the job timestamp sampler. The first test checks that subscribing before
 * init fails, that a new subscriber first reports ScreenOff, and that a broadcast arrives as
 * ScreenOff. The second saves tags and checks they stay disabled until their preference flag is
 * set. The third feeds one stored timestamp and checks the order and values of the entries read
 * back.
 */
package com.lanmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanmelix.core.storage.ISharedPreferences;
import com.lanmelix.core.util.GenericEventType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EventsAndJobTagsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aScreenBroadcastReachesTheSubscriberAsItsEventType() throws Exception {
        BlockingQueue<GenericEventType> events = new LinkedBlockingQueue<>();
        ScreenEventSubscriber subscriber = new ScreenEventSubscriber(events::add);
        try {
            // The registry must be initialised with a context before any subscription, otherwise
            // it throws IllegalAccessException.
            EventRegistry.getInstance().subscribe(GenericEventType.ScreenOff, "early", null);
            fail();
        } catch (IllegalAccessException expected) {
        }
        EventRegistry.getInstance().init(context);
        ScreenEventSubscriber.registerScreenEvents();
        subscriber.dispatchCallbacks();
        // The receiver has seen no event yet, so the screen counts as off
        assertEquals(GenericEventType.ScreenOff, events.poll(5, TimeUnit.SECONDS));
        events.clear();

        // The screen actions are hidden strings, which read as "" without their data. The receiver
        // drops broadcasts until its worker thread is ready, so they are sent until one arrives.
        long end = System.currentTimeMillis() + 5000;
        // Each round waits up to 100 ms, so the 5-second deadline allows about 50 broadcasts
        // before the assertTrue fails.
        while (events.poll(100, TimeUnit.MILLISECONDS) != GenericEventType.ScreenOff) {
            assertTrue(System.currentTimeMillis() < end);
            context.sendBroadcast(new Intent(""));
            // Idling the main looper is what delivers the queued broadcast under Robolectric.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void jobTagsTurnStoredSettingsIntoTheTagsThatMayRun() {
        JobTags.resetTags();
        JobTags.addTagsFor("");
        JobTags.saveTags(context);
        ISharedPreferences preferences = JobScheduler.openSecurePreferences(context);
        // The tags were saved, but without the preference flag they do not count as enabled.
        assertFalse(new JobTags(() -> context).isEnabled());
        preferences.putBoolean("", true);
        JobTags tags = new JobTags(() -> context);
        assertTrue(tags.isEnabled());
        // Every tag name is a hidden string, so the allowed tags join to the API's tag ""
        assertEquals("", tags.getAllowedTags(context));
    }

    @Test
    public void samplerReadsTheTimestampsOfThePurgeAndBackupJobs() {
        List<EntryRef> entries = new JobTimestampSampler(context)
                .readEntries(new SettingsMap(Collections.singletonMap("", 42L), null));
        assertEquals(JobScheduler.purgeJobTag, entries.get(0).tag);
        assertEquals(JobScheduler.backupJobTag, entries.get(1).tag);
        assertEquals(42L, entries.get(1).timestamp);
    }
}
