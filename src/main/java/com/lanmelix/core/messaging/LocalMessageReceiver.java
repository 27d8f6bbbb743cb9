package com.lanmelix.core.messaging;

import android.content.Context;
import android.content.Intent;

/**
 * Receives the messages sent through {@link LocalMessagesManager}.
 */
public abstract class LocalMessageReceiver {

    public abstract void onReceive(Context context, Intent intent);
}
