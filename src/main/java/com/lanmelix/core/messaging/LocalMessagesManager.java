/*
 * Delivers intents to receivers inside the process without a system broadcast: receivers register
 * with a filter, and sendBroadcast calls each one whose filter matches, on the sender's thread.
 */
package com.lanmelix.core.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Broadcasts messages to receivers of the same application only.
 */
public class LocalMessagesManager {

    private static LocalMessagesManager instance;

    private final Context context;
    /**
     * The concurrent map lets receivers register during a broadcast without a
     * ConcurrentModificationException; registering a receiver again keeps only its latest filter.
     */
    private final Map<LocalMessageReceiver, IntentFilter> receivers = new ConcurrentHashMap<>();

    private LocalMessagesManager(Context context) {
        this.context = context;
    }

    public static synchronized LocalMessagesManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalMessagesManager(context.getApplicationContext());
        }
        return instance;
    }

    public void registerReceiver(LocalMessageReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    /**
     * Hands the message to each receiver whose filter matches it.
     */
    public void sendBroadcast(Intent intent) {
        for (Map.Entry<LocalMessageReceiver, IntentFilter> entry : receivers.entrySet()) {
            // IntentFilter.match returns a negative code on no match; false skips resolving the
            // type through the content resolver.
            if (entry.getValue().match(context.getContentResolver(), intent, false, "") >= 0) {
                entry.getKey().onReceive(context, intent);
            }
        }
    }
}
