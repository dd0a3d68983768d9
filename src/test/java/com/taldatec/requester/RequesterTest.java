/*
 * Sends requests through RequesterFactory's requesters to a local HttpServer and checks what
 * reaches the server and what reaches the callback. The handler records the request headers and
 * body and counts down arrived. It then replies with the current reply text and status, gzipped
 * when gzip is set. Those fields are volatile because the handler runs on the server's threads.
 * The callback flattens each Response into one string, "success fromCache errorCode httpCode
 * retCode data", and awaitResults idles the main looper until enough of them have arrived.
 */
package com.taldatec.requester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.taldatec.common.app.AppContext;
import com.taldatec.common.json.DataObject;
import com.taldatec.common.release.ReleaseManager;
import com.taldatec.network.NetworkManager;
import com.taldatec.requester.parser.ObjectDataParser;
import com.taldatec.requester.parser.StatusParser;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequesterTest {

    private HttpServer server;
    private String url;
    private volatile int status = 200;
    private volatile String reply;
    private volatile boolean gzip;
    /**
     * Counts down as soon as a request reaches the handler, before any reply. This lets a test
     * prove a request was sent even when no result comes back.
     */
    private final CountDownLatch arrived = new CountDownLatch(1);
    private volatile Headers seenHeaders;
    private volatile String seenBody;
    private final List<String> results = new CopyOnWriteArrayList<>();

    /**
     * Reads "name" from the envelope's data object, or null when it is absent.
     */
    private final ObjectDataParser<String> parser = new ObjectDataParser<>(
            (DataObject data, Response r) -> data.getStringOr("name", null));
    private final Requester.Callback callback =
            r -> results.add(r.success + " " + r.fromCache + " " + r.errorCode + " " + r.httpCode + " " + r.retCode + " " + r.data);

    @BeforeClass
    public static void addListener() {
        // Runs once per class. The listener puts a log-source header on every request built
        // through NetworkManager.
        NetworkManager.addListener(builder -> builder.addHeader("log-source", "visitor"));
    }

    @Before
    public void setUp() throws Exception {
        // Set before each test creates any requester.
        AppContext.set(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seenHeaders = exchange.getRequestHeaders();
            // The body is read fully before replying, so the POST data is captured.
            seenBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            arrived.countDown();
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            if (gzip) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                try (GZIPOutputStream z = new GZIPOutputStream(buf)) {
                    z.write(out);
                }
                out = buf.toByteArray();
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/Video/Test";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Waits up to about 5 seconds in 10 ms steps. The final idle delivers anything posted after
     * the last check, and a timeout shows up as a failed assertion in the caller.
     */
    private void awaitResults(int count) throws InterruptedException {
        for (int i = 0; i < 500 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void getUnzipsAndParsesEnvelopeWithListenerHeaders() throws Exception {
        gzip = true;
        reply = "{\"retCode\":0,\"data\":{\"name\":\"drama\"}}";
        RequesterFactory.create(null).executeGet(url, Collections.singletonMap("Referer", "home"), parser, callback);
        awaitResults(1);
        // A success carries errorCode -1 alongside HTTP 200 and retCode 0.
        assertEquals("[true false -1 200 0 drama]", results.toString());
        assertEquals("visitor", seenHeaders.getFirst("log-source"));
        assertEquals("home", seenHeaders.getFirst("Referer"));
        assertEquals("gzip", seenHeaders.getFirst("Accept-Encoding"));
    }

    @Test
    public void postSendsFormBodyAndFailsOnRetCode() throws Exception {
        reply = "{\"retCode\":5,\"retMsg\":\"denied\"}";
        RequesterFactory.create(null).executePost(url, null, "id=7&like=1", new StatusParser(), callback);
        awaitResults(1);
        // retCode 5 in a 200 reply gives a failure with errorCode 4 and no data.
        assertEquals("[false false 4 200 5 null]", results.toString());
        assertEquals("id=7&like=1", seenBody);
        assertEquals("application/x-www-form-urlencoded", seenHeaders.getFirst("Content-Type"));
    }

    @Test
    public void badJsonFails() throws Exception {
        reply = "<html>busy</html>";
        RequesterFactory.create(null).executeGet(url, null, parser, callback);
        awaitResults(1);
        // A non-JSON body also gives errorCode 4, with retCode left at 0.
        assertEquals("[false false 4 200 0 null]", results.toString());
    }

    @Test
    public void httpErrorDeliversSavedCacheThenFailure() throws Exception {
        reply = "{\"retCode\":0,\"data\":{\"name\":\"saved\"}}";
        Requester.RequestOptions save = new Requester.RequestOptions();
        save.saveCache = true;
        RequesterImpl first = (RequesterImpl) RequesterFactory.create(null);
        // IMMEDIATE thread mode with saveCache stores the reply "saved" for this URL.
        first.setExecutionThread(Requester.ThreadMode.IMMEDIATE);
        first.setOptions(save);
        first.executeGet(url, null, parser, callback);
        awaitResults(1);

        status = 500;
        reply = "oops";
        Requester.RequestOptions onError = new Requester.RequestOptions();
        onError.readCacheOnError = true;
        Requester second = RequesterFactory.create(null);
        second.setOptions(onError);
        second.executeGet(url, null, parser, callback);
        // With readCacheOnError the 500 gives two results. The first is the cached data, flagged
        // fromCache, with errorCode 3. The second is the failure, also errorCode 3, still carrying
        // "saved".
        awaitResults(3);
        assertEquals("[true false -1 200 0 saved, true true 3 500 0 saved, false false 3 500 0 saved]",
                results.toString());
    }

    @Test
    public void releasedRequestIsStillSentAndItsResultDropped() throws Exception {
        reply = "{\"retCode\":0,\"data\":{\"name\":\"late\"}}";
        ReleaseManager pending = new ReleaseManager();
        RequesterImpl requester = (RequesterImpl) RequesterFactory.create(pending);
        requester.setExecutionThread(Requester.ThreadMode.IMMEDIATE);
        // The manager is released before the request. The request still reaches the server, as
        // arrived shows, but the callback never adds a result.
        pending.release();
        requester.executeGet(url, null, parser, callback);
        assertTrue(arrived.await(5, TimeUnit.SECONDS));
        awaitResults(1);
        assertTrue(results.isEmpty());
    }
}
