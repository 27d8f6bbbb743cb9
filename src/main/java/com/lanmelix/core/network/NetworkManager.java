/*
 * Sends requests through one Volley queue with a disk cache in the app's cache directory; start
 * must be called before addToRequestQueue, since the queue is only built there, and stop leaves
 * the queue for a later start to reuse.
 */
package com.lanmelix.core.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * {@link INetworkManager} over a Volley {@link RequestQueue}.
 */
public class NetworkManager implements INetworkManager {

    private RequestQueue queue;

    @Override
    public synchronized void start(Context context) {
        if (queue == null) {
            queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
        }
        queue.start();
    }

    @Override
    public synchronized void stop() {
        if (queue != null) {
            queue.stop();
        }
    }

    @Override
    public synchronized void addToRequestQueue(IRequest request, String tag) {
        request.setRequestTag(tag);
        // The cast requires getRequest to return a Volley Request.
        queue.add((Request<?>) request.getRequest());
    }
}
