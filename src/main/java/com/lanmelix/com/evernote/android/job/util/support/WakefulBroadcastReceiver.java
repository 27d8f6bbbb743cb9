package com.lanmelix.com.evernote.android.job.util.support;

import android.content.BroadcastReceiver;

/**
 * Base of the receivers that start a service to do their work.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
}
