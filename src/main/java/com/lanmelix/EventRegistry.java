package com.lanmelix;

import android.content.Context;
import android.content.Intent;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.async.SuccessCallback;
import com.lanmelix.core.util.EventReceiver;
import com.lanmelix.core.util.GenericEventType;
import com.lanmelix.core.util.NetworkEventsReceiver;
import com.lanmelix.core.util.ScreenEventsReceiver;

import java.util.HashSet;
import java.util.Set;

/**
 * Joins the screen and network event receivers to their subscribers. {@link #init(Context)}
 * must be called first; until then the other calls throw IllegalAccessException.
 */
final class EventRegistry {

    private static final EventRegistry instance = new EventRegistry();

    private Context context;
    private ScreenEventsReceiver screenReceiver;
    private NetworkEventsReceiver networkReceiver;
    private final Set<EventReceiver> registered = new HashSet<>();

    private EventRegistry() {
    }

    static EventRegistry getInstance() {
        return instance;
    }

    synchronized void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Registers with the system the receiver that reports the given event.
     *
     * @param name The name of the part that asks for the event.
     */
    synchronized void registerEvent(GenericEventType type, String name) throws IllegalAccessException {
        EventReceiver receiver = receiverFor(type);
        if (!registered.add(receiver)) {
            return;
        }
        try {
            receiver.registerReceiver(context);
        } catch (Throwable e) {
            CaughtExceptionManager.handleException(e);
        }
    }

    /**
     * Hands the events of the given type to the callback, under the given id.
     */
    synchronized void subscribe(GenericEventType type, String id, SuccessCallback<Intent> callback)
            throws IllegalAccessException {
        receiverFor(type).registerCallback(type, id, callback);
    }

    private EventReceiver receiverFor(GenericEventType type) throws IllegalAccessException {
        if (context == null) {
            throw new IllegalAccessException(type.toString());
        }
        switch (type) {
            case ScreenOn:
            case ScreenOff:
            case ScreenOnUser:
            case AllScreenEvents:
                if (screenReceiver == null) {
                    screenReceiver = new ScreenEventsReceiver();
                }
                return screenReceiver;
            default:
                if (networkReceiver == null) {
                    networkReceiver = new NetworkEventsReceiver(context);
                }
                return networkReceiver;
        }
    }
}
