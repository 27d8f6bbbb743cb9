/*
 * Stand-in for Google Play services' GcmTaskService, which no registry serves here: a plain
 * Service that leaves task scheduling to its caller and hands each task to onRunTask.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

    public void onInitializeTasks() {
    }

    public abstract int onRunTask(TaskParams params);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
