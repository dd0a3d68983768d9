/*
 * Runs NetworkDataSource against a local HttpServer. The server's handler records each request's
 * path, query and log-ilabs header, and picks a canned JSON reply by path and query. A test sets
 * the URLs and RequestConfig and calls load or pull. await then polls the source's loadTask and
 * pullTask fields, idling the main looper, until both are null. texts joins the text of the loaded
 * items for comparison. serve starts a fresh server in each test and tearDown stops it.
 */
package com.taldatec.datasource;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taldatec.card.TestCards;
import com.taldatec.cardx.model.CardModel;
import com.taldatec.cardx.vo.CardVo;
import com.taldatec.common.release.ReleaseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkDataSourceTest {
    /**
     * Synchronized because the handler adds entries from the server's threads while the test
     * thread reads them.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    /**
     * Holds the pullMore flag of each onPullFilled call made to PullRecorder.
     */
    private final List<Boolean> pulls = new ArrayList<>();

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void loadLoadMoreAndPullSendPagingAndUrlParams() throws Exception {
        TestCards.register();
        String base = serve(ex -> {
            String query = ex.getRequestURI().getRawQuery();
            // Each entry reads "path?query header", for example "/list?query=cats 7" for the first
            // load.
            requests.add(ex.getRequestURI().getPath() + "?" + query + " " + ex.getRequestHeaders().getFirst("log-ilabs"));
            // /pull answers with one card, "p". A list request carrying manual_pos gets retCode
            // -10. Any other list request gets cards "a" (sticky) and "b", with manual_pos 3,
            // default_pos 7 and hasmore true.
            reply(ex, ex.getRequestURI().getPath().equals("/pull") ? "{\"retCode\":0,\"data\":[{\"type\":501,\"text\":\"p\"}]}"
                    : query.contains("manual_pos") ? "{\"retCode\":-10}"
                    : "{\"retCode\":0,\"manual_pos\":3,\"default_pos\":7,\"hasmore\":true,\"data\":["
                    + "{\"type\":501,\"text\":\"a\",\"sticky\":true},{\"type\":501,\"text\":\"b\"}]}");
        });

        NetworkDataSource source = new NetworkDataSource(RuntimeEnvironment.getApplication(), new ReleaseManager());
        NetworkDataSource.RequestConfig config = new NetworkDataSource.RequestConfig();
        config.urlParams = new HashMap<>(Collections.singletonMap("query", "cats"));
        config.headers = Collections.singletonMap("log-ilabs", "7");
        source.setLoadUrl(base + "/list");
        source.setLoadConfig(config);
        source.setPullUrl(base + "/pull");
        source.setPullConfig(config);
        source.setPullCallback(new PullRecorder());

        source.load();
        await(source);
        assertEquals("/list?query=cats 7", requests.get(0));
        assertEquals("a b", texts(source));
        assertTrue(source.hasLoadMore());

        // The second load sends the positions from the first reply plus limit=15. Its retCode -10
        // leaves the items unchanged and turns hasLoadMore off. The regex lookaheads accept the
        // parameters in any order.
        source.load();
        await(source);
        assertTrue(requests.get(1).matches("/list\\?(?=.*manual_pos=3)(?=.*default_pos=7)(?=.*limit=15)(?=.*query=cats).* 7"));
        assertEquals("a b", texts(source));
        assertFalse(source.hasLoadMore());

        source.pull();
        await(source);
        // The pull sends limit=5, and its card "p" lands after the sticky "a", giving "a p b";
        // onPullFilled reports pullMore true.
        assertTrue(requests.get(2).matches("/pull\\?(?=.*limit=5)(?=.*query=cats).* 7"));
        assertEquals("a p b", texts(source));
        assertEquals(Collections.singletonList(true), pulls);
    }

    @Test
    public void aCacheTimeIsNoRequestTimeout() throws Exception {
        TestCards.register();
        String base = serve(ex -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            reply(ex, "{\"retCode\":0,\"data\":[{\"type\":501,\"text\":\"a\"}]}");
        });
        NetworkDataSource source = new NetworkDataSource(RuntimeEnvironment.getApplication(), new ReleaseManager());
        NetworkDataSource.RequestConfig config = new NetworkDataSource.RequestConfig();
        // cacheTime is 100 while the server waits 300 ms before replying. The load still succeeds,
        // so this value does not cut the request short.
        config.cacheTime = 100;
        source.setLoadUrl(base + "/list");
        source.setLoadConfig(config);

        source.load();
        await(source);
        assertEquals("a", texts(source));
    }

    private String serve(HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free port, which is read back below; a backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void reply(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        // The body length is sent up front, so the response has a fixed length instead of chunked
        // encoding.
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void await(NetworkDataSource source) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 seconds. Idling the main looper each round lets
        // results posted to it run and clear the task fields.
        for (int i = 0; i < 500 && (source.loadTask != null || source.pullTask != null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(source.loadTask == null && source.pullTask == null);
    }

    private static String texts(NetworkDataSource source) {
        StringBuilder sb = new StringBuilder();
        for (CardModel model : source.getItems()) {
            // Every reply here holds only type 501 cards, and the cast assumes they map to
            // TestCards.TextModel.
            sb.append(sb.length() > 0 ? " " : "").append(((TestCards.TextModel) model).text);
        }
        return sb.toString();
    }

    private class PullRecorder implements NetworkDataSource.PullCallback {
        @Override
        public void onPullStart(String url, boolean pullMore) {
        }

        @Override
        public CardModel mapPulledModel(CardVo ov, CardModel model) {
            return model;
        }

        @Override
        public void onPullData(String requestUrl, boolean success, List<CardVo> ovs, Object data, boolean hasMore) {
        }

        @Override
        public void onPullMore(String requestUrl, boolean success, List<CardVo> ovs, Object data, boolean hasMore) {
        }

        @Override
        public void onPullFilled(int filled, boolean pullMore) {
            pulls.add(pullMore);
        }
    }
}
