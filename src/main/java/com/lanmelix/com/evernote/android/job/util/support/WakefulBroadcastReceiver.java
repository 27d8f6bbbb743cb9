package com.lanmelix.com.evernote.android.job.util.support;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the receivers that start a service to do their work: the device is kept awake from the
 * broadcast until the service has done that work.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {

    private static final String EXTRA_WAKE_LOCK_ID = WakefulBroadcastReceiver.class.getName() + ".WAKE_LOCK_ID";
    private static final Map<Integer, PowerManager.WakeLock> wakeLocks = new HashMap<>();
    private static int lastWakeLockId;

    /**
     * Starts the service of the intent while holding a wake lock, which
     * {@link #completeWakefulIntent(Intent)} releases.
     *
     * @return The started service, or null if there is no such service.
     */
    public static ComponentName startWakefulService(Context context, Intent intent) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "lanmelix:wakeful");
        synchronized (wakeLocks) {
            int id = ++lastWakeLockId;
            intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
            wakeLock.acquire();
            ComponentName service = context.startService(intent);
            if (service == null) {
                wakeLock.release();
            } else {
                wakeLocks.put(id, wakeLock);
            }
            return service;
        }
    }

    /**
     * Releases the wake lock taken when the intent's service was started.
     *
     * @return False if the intent holds no wake lock.
     */
    public static boolean completeWakefulIntent(Intent intent) {
        synchronized (wakeLocks) {
            PowerManager.WakeLock wakeLock = wakeLocks.remove(intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0));
            if (wakeLock == null) {
                return false;
            }
            wakeLock.release();
            return true;
        }
    }
}
