/*
 * Sends real HTTP requests through NetworkManager to a JDK HttpServer on the loopback interface
 * and checks what the callbacks receive. Before each test, the server is started on a free port
 * and then the manager. After each test, both are stopped in reverse order. The server's handler
 * records each request body in received, so tests can inspect what was actually sent. The send
 * helper queues a request and polls, idling the main looper, until the Outcome callback holds a
 * response or an error or ten seconds pass.
 */
package com.lanmelix.core.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.ParseError;
import com.lanmelix.core.util.ByteArrayWrapper;
import com.lanmelix.core.util.CompressionLibrary;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    private HttpServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    private final NetworkManager manager = new NetworkManager();
    private final AtomicReference<byte[]> received = new AtomicReference<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port. url() reads the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // "/bytes" answers with four raw bytes that are not JSON. Every other path echoes the HTTP
        // method as JSON, and "/missing" sends that JSON body with status 404.
        server.createContext("/", exchange -> {
            received.set(exchange.getRequestBody().readAllBytes());
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals("/bytes") ? new byte[]{0, 1, 2, (byte) 255}
                    : ("{\"method\":\"" + exchange.getRequestMethod() + "\"}").getBytes(StandardCharsets.UTF_8);
            // A positive length tells the server exactly how many body bytes follow, which must
            // match what is written next.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        manager.start(context);
    }

    @After
    public void stopServer() {
        manager.stop();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Collects whatever the request delivers. Only a response or an error counts as finished;
     * headers alone do not end the wait.
     */
    static final class Outcome<T> implements NetworkCallback<T> {
        T response;
        BaseNetworkError error;
        Map<String, String> headers;

        @Override
        public void onFinished(T response) {
            this.response = response;
        }

        @Override
        public void onError(BaseNetworkError networkError) {
            error = networkError;
        }

        @Override
        public void onHeaders(Map<String, String> headers) {
            this.headers = headers;
        }

        boolean done() {
            return response != null || error != null;
        }
    }

    /**
     * Idling the main looper runs any work posted to it, so callbacks delivered there can fire.
     * The 10 ms sleep leaves time for the network threads. If the 10 000 ms deadline passes first,
     * the assertTrue fails the test.
     */
    private <T> Outcome<T> send(Outcome<T> outcome, IRequest request) throws InterruptedException {
        manager.addToRequestQueue(request, "test");
        long end = System.currentTimeMillis() + 10000;
        while (!outcome.done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(outcome.done());
        return outcome;
    }

    @Test
    public void getsJsonAndReportsAnErrorAnswer() throws Exception {
        Outcome<JSONObject> ok = new Outcome<>();
        send(ok, new GetRequestWithJsonResponse(url("/json"), ok));
        assertEquals("GET", ok.response.getString("method"));
        // The headers map is expected to contain the key spelled exactly as "Content-length".
        assertTrue(ok.headers.containsKey("Content-length"));

        Outcome<JSONObject> missing = new Outcome<>();
        send(missing, new GetRequestWithJsonResponse(url("/missing"), missing));
        assertEquals(404, missing.error.getStatusCode());
        // Even on a 404 the error keeps the server's body, here the JSON echo of the GET request.
        assertEquals("{\"method\":\"GET\"}", new String(missing.error.getResponseBody(), StandardCharsets.UTF_8));
    }

    @Test
    public void postsJsonAndGzippedJsonBodies() throws Exception {
        byte[] json = "{\"n\":1}".getBytes(StandardCharsets.UTF_8);
        Outcome<JSONObject> plain = new Outcome<>();
        PostRequestWithJsonResponse post = new PostRequestWithJsonResponse(url("/json"), json, plain);
        post.addRequestHeader("yes", "X-Test");
        send(plain, post);
        assertEquals("POST", plain.response.getString("method"));
        // The server must receive the JSON bytes unchanged.
        assertArrayEquals(json, received.get());

        Outcome<JSONObject> gzipped = new Outcome<>();
        // With these flags the already gzipped body is expected to arrive byte for byte, so
        // decompressing what the server received gives the original JSON.
        send(gzipped, new PostRequestWithJsonResponse(url("/json"), CompressionLibrary.compressGzip(json), false, true, gzipped));
        assertEquals("POST", gzipped.response.getString("method"));
        assertArrayEquals(json, CompressionLibrary.decompressGzipToByteArray(received.get()));

        Outcome<JSONObject> notJson = new Outcome<>();
        send(notJson, new PostRequestWithJsonResponse(url("/bytes"), json, notJson));
        // A 200 answer whose body is not JSON is reported through onError, wrapping a Volley
        // ParseError.
        assertTrue(notJson.error.getException() instanceof ParseError);
    }

    @Test
    public void getsBytesAndReportsAnErrorAnswer() throws Exception {
        Outcome<ByteArrayWrapper> bytes = new Outcome<>();
        send(bytes, new GetRequestWithByteArrayResponse(url("/bytes"), bytes));
        // The byte 255 checks that the raw body is passed through as bytes and not altered by text
        // decoding.
        assertArrayEquals(new byte[]{0, 1, 2, (byte) 255}, bytes.response.getBytes());

        Outcome<ByteArrayWrapper> missing = new Outcome<>();
        send(missing, new GetRequestWithByteArrayResponse(url("/missing"), missing));
        // A byte-array request reports a 404 as an error with that status code, just as the JSON
        // request does.
        assertEquals(404, missing.error.getStatusCode());
    }
}
