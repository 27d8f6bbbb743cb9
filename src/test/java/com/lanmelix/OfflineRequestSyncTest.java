/*
 * Starts a local HTTP server that records each request body and answers {} with status 200. It
 * then checks that requests queued by one OfflineRequestSync survive into a second instance for
 * the same user and are sent in queue order once that instance starts. The listener records every
 * syncing flag and the completion, so the test can check that syncing ended once the queue
 * emptied. It also checks that a later local broadcast does not switch syncing back on.
 */
package com.lanmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanmelix.core.io.JsonRequestItem;
import com.lanmelix.core.messaging.LocalMessagesManager;
import com.lanmelix.core.network.NetworkManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class OfflineRequestSyncTest {

    /**
     * Always reports pending work, so the sync has something to do. Failures are ignored because
     * the test only checks the syncing flags and completion.
     */
    static final class Listener implements OfflineRequestSync.SyncListener {
        /**
         * Copy-on-write and volatile fields, because the callbacks may come from a thread other
         * than the test's.
         */
        final List<Boolean> syncing = new CopyOnWriteArrayList<>();
        volatile boolean completed;

        @Override
        public void setSyncing(boolean value) {
            syncing.add(value);
        }

        @Override
        public boolean hasPending() {
            return true;
        }

        @Override
        public void onSyncCompleted() {
            completed = true;
        }

        @Override
        public void onSyncFailed() {
        }
    }

    @Test
    public void keepsRequestsMadeOfflineOnDiskAndSendsThemWhenStarted() throws Exception {
        List<String> bodies = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Listener listener = new Listener();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/sync";
            long expiry = System.currentTimeMillis() + 60_000;
            OfflineRequestSync sync = new OfflineRequestSync("user", context, new NetworkManager(), listener);
            // Both items share the URL and the expiry one minute ahead. They differ in body and in
            // the third argument, and the bodies are later expected to arrive in this order.
            sync.requestQueue.put(new JsonRequestItem(url, "{\"n\":1}", 1000, expiry));
            sync.requestQueue.put(new JsonRequestItem(url, "{\"n\":2}", 2000, expiry));

            // A second instance for the same user sees both keys, so the first instance's queue
            // must have been stored rather than kept only in memory.
            OfflineRequestSync reopened = new OfflineRequestSync("user", context, new NetworkManager(), listener);
            assertEquals(2, reopened.requestQueue.keysSet().size());
            reopened.start();
            long end = System.currentTimeMillis() + 10000;
            // Polls every 10 ms until the queue empties or 10 seconds pass, idling the main looper
            // each time so posted callbacks run.
            while (!reopened.requestQueue.keysSet().isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(List.of("{\"n\":1}", "{\"n\":2}"), bodies);
            assertTrue(reopened.requestQueue.keysSet().isEmpty());
            // the emptied queue ends the sync
            assertFalse(listener.syncing.get(listener.syncing.size() - 1));
            assertTrue(listener.completed);

            // A broadcast after completion must leave the last recorded syncing flag false.
            LocalMessagesManager.getInstance(context).sendBroadcast(new Intent(""));
            assertFalse(listener.syncing.get(listener.syncing.size() - 1));
        } finally {
            server.stop(0);
        }
    }
}
