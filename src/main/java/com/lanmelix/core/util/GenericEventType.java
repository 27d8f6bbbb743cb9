package com.lanmelix.core.util;

/**
 * The screen and network events that {@link EventReceiver}s report.
 */
public enum GenericEventType {
    ScreenOn,
    ScreenOff,
    ScreenOnUser,
    AllScreenEvents,
    ConnectedByMobile,
    ConnectedByWiFi,
    NotConnected,
    AllNetworkEvents
}
