package com.lanmelix.core.network;

import android.content.Context;

/**
 * Sends requests while it is started.
 */
public interface INetworkManager {

    void start(Context context);

    void stop();

    void addToRequestQueue(IRequest request, String tag);
}
