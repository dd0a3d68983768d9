/*
 * Checks the home list on MainActivity under Robolectric: the first load with its fingerprint and
 * picked tags, pull to refresh, load more up to the end footer, title double tap and search icon,
 * error then retry, and replay of recorded pages. Before any test, a loopback HttpServer is put in
 * front of the inherited stub as the HTTP proxy. It records each /Video/Favourite request with its
 * log-ilabs header into sent, fails as many of them with 503 as failHome asks, and forwards
 * everything else through the stub. Each test clears the Favorite PageCache and failHome, and
 * startHome resets sent and builds a fresh activity.
 */
package com.obmeria.moviehunter.ui.favorite;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.app.AppPrefs;
import com.obmeria.moviehunter.cardcatalog.card.StatCard;
import com.obmeria.moviehunter.common.view.widget.swipe.SwipeToLoadLayout;
import com.obmeria.moviehunter.paging.PageCache;
import com.obmeria.moviehunter.search.view.SearchActivity;
import com.obmeria.moviehunter.testing.AppTestBase;
import com.obmeria.moviehunter.ui.main.MainActivity;
import com.obmeria.moviehunter.ui.tagsubscribe.TagCache;
import com.sun.net.httpserver.HttpServer;
import com.taldatec.card.adapter.CardRecycleAdapter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavoriteFragmentTest extends AppTestBase {
    /** "uri log-ilabs" of each home list request, seen by a recorder in front of the stub. */
    static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
    /** Count of home list requests the recorder still fails with 503. */
    static volatile int failHome;

    @BeforeClass
    public static void recordRequests() throws IOException {
        // Forwarded calls go through the stub as a proxy, so each request keeps the absolute URI
        // it arrived with.
        Proxy toStub = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", stub.port()));
        // Port 0 lets the system choose a free port, and a backlog of 0 asks for the default
        // queue.
        HttpServer recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        recorder.createContext("/", ex -> {
            String uri = ex.getRequestURI().toString();
            boolean home = uri.contains("/Video/Favourite");
            // getFirst gives null for a missing header, so such a record ends in " null".
            if (home) sent.add(uri + " " + ex.getRequestHeaders().getFirst("log-ilabs"));
            byte[] body = new byte[0];
            int code = 503;
            // failHome is decremented only for home requests, since the && short-circuits first.
            // With failHome = 1 the first home request sees 1 > 0 and gets a bodiless 503, then
            // every later one passes.
            if (!(home && failHome-- > 0)) {
                // toURL only works on an absolute URI, which a proxy receives in place of a bare
                // path.
                HttpURLConnection c = (HttpURLConnection) ex.getRequestURI().toURL().openConnection(toStub);
                c.setRequestMethod(ex.getRequestMethod());
                // Only the first value of each request header is forwarded.
                ex.getRequestHeaders().forEach((k, v) -> c.setRequestProperty(k, v.get(0)));
                if ("POST".equals(ex.getRequestMethod())) {
                    c.setDoOutput(true);
                    c.getOutputStream().write(ex.getRequestBody().readAllBytes());
                }
                code = c.getResponseCode();
                // HttpURLConnection throws from getInputStream on error codes, so replies of 400
                // and above are read from the error stream, which may be null.
                InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
                body = in == null ? body : in.readAllBytes();
                ex.getResponseHeaders().set("Content-Type", c.getContentType());
            }
            // A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked
            // body of unknown length.
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        recorder.start();
        // Set once for the whole class, so every test's app traffic passes through the recorder.
        System.setProperty("http.proxyPort", String.valueOf(recorder.getAddress().getPort()));
    }

    private RecyclerView list;

    @Before
    public void forgetPages() {
        // Without this, pages recorded by an earlier test would replay instead of being loaded.
        new PageCache("Favorite").clear();
        // errorThenRetry raises the count, and this keeps a leftover from failing the next test's
        // first load.
        failHome = 0;
    }

    private RecyclerView startHome() {
        // Cleared so index 0 of homeRequests is always this activity's first home request.
        sent.clear();
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setTagSubscribeDone(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> activity.findViewById(R.id.swipe_content) != null);
        list = activity.findViewById(R.id.swipe_content);
        return list;
    }

    /** Drags the list down from its top and lets go. */
    private SwipeToLoadLayout pull() {
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) list.getParent();
        long t = SystemClock.uptimeMillis();
        // The gesture is a downward drag from y 100 to 900 over 100 ms, dispatched to the swipe
        // layout that wraps the list.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 100, 500, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 100, 900, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 900, 0));
        return swipe;
    }

    private String videoAt(int position) {
        // Casts to StatCard, so any other card type at that position throws ClassCastException.
        return ((StatCard) ((CardRecycleAdapter) list.getAdapter()).getCardItem(position)).entry.videoId;
    }

    private List<String> homeRequests() {
        // The server thread adds to sent, so callers get a copy taken under the synchronized
        // list's lock.
        return new ArrayList<>(sent);
    }

    @Test
    public void homeListLoadsWithFingerprintAndPicks() {
        TagCache.getInstance().put("201", "Night Harbor");
        // Saved before the activity starts so the first load can read the picked tag.
        TagCache.getInstance().save();
        startHome();
        await(() -> list.getAdapter().getItemCount() >= 10);
        String first = homeRequests().get(0);
        // The fingerprint travels in the query string and the picked tag id in the log-ilabs
        // header.
        assertTrue(first, first.contains("fp=tl-20261201") && first.endsWith(" 201"));
        // The picked tag's videos come first.
        List<String> top = new ArrayList<>();
        for (int i = 0; i < 3; i++) top.add(videoAt(i));
        // Only the set of picked videos is checked, not their order, so the three ids are sorted
        // first.
        Collections.sort(top);
        assertEquals("[v01, v06, v11]", top.toString());
        // After the load, the tag cache is left empty.
        assertEquals("", TagCache.getInstance().getAll());
    }

    @Test
    public void pullPutsNewerCardsOnTop() {
        startHome();
        await(() -> list.getAdapter().getItemCount() >= 10);
        String firstShown = videoAt(0);
        // A pull gets the page after the newest one recorded, put at the top.
        SwipeToLoadLayout swipe = pull();
        // The ten cards already shown plus five from the pull make 15.
        await(() -> list.getAdapter().getItemCount() == 15);
        assertTrue(homeRequests().get(1), homeRequests().get(1).contains("offset=10"));
        // The five new cards push the old first card down to position 5.
        assertEquals(firstShown, videoAt(5));
        assertTrue(texts(swipe).contains("5 new videos"));
    }

    @Test
    public void loadMoreAtTheBottomThenEndFooterAndEmptyPull() {
        startHome();
        await(() -> list.getAdapter().getItemCount() >= 10);
        list.smoothScrollToPosition(9);
        // Scrolling near the bottom loads more, and position 15 turns out to be the item showing
        // the end text.
        await(() -> list.getAdapter().getItemCount() == 16);
        list.scrollToPosition(15);
        await(() -> list.findViewHolderForAdapterPosition(15) != null);
        assertTrue(texts(list.findViewHolderForAdapterPosition(15).itemView).contains("No more videos"));
        // Nothing newer than the last page: the pull brings an empty page.
        list.scrollToPosition(0);
        // Lets the scroll to the top settle before the touches arrive.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        SwipeToLoadLayout swipe = pull();
        await(() -> texts(swipe).contains("No new videos right now"));
        // The third home request asks for the page after offset 15.
        assertTrue(homeRequests().get(2), homeRequests().get(2).contains("offset=15"));
        // An empty pull page leaves the count at 16.
        assertEquals(16, list.getAdapter().getItemCount());
    }

    @Test
    public void titleDoubleTapScrollsToTopAndSearchIconOpensSearch() {
        startHome();
        await(() -> list.getAdapter().getItemCount() >= 10);
        list.scrollToPosition(9);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View title = list.getRootView().findViewById(R.id.navigator_mid_title);
        title.performClick();
        // Two clicks in a row form the double tap that scrolls the list to the top.
        title.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        list.getRootView().findViewById(R.id.navigator_right_icon).performClick();
        Intent search = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("home", search.getStringExtra("from"));
    }

    @Test
    public void errorThenRetry() {
        // Only the first home request fails, so the retry gets a real reply.
        failHome = 1;
        startHome();
        View retry = list.getRootView().findViewById(R.id.btn_refresh);
        await(() -> retry.isShown());
        retry.performClick();
        await(() -> list.getAdapter().getItemCount() >= 10);
        // One request failed and one retried, with no others.
        assertEquals(2, homeRequests().size());
    }

    @Test
    public void sameFingerprintReplaysAndRefreshesChangedOneStartsOver() {
        startHome();
        await(() -> list.getAdapter().getItemCount() >= 10);
        // Started again within the pull interval with the same fingerprint: the recorded pages
        // replay and a refresh follows 500 ms later with the page after them.
        startHome();
        await(() -> list.getAdapter().getItemCount() >= 10);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        await(() -> list.getAdapter().getItemCount() == 15);
        assertTrue(homeRequests().toString(), homeRequests().get(1).contains("offset=10"));

        PageCache.PageEntry page = new PageCache.PageEntry();
        page.pageId = 10;
        // Replaces the record with a page under a different fingerprint, so the next start sees a
        // change.
        new PageCache("Favorite").recordNext(page, "tl-old");
        startHome();
        await(() -> list.getAdapter().getItemCount() >= 10);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // A changed fingerprint means one fresh load, with no replay and no follow-up refresh
        // request.
        assertEquals(1, homeRequests().size());
        // The new fingerprint from the load replaces the old one in the cache.
        assertEquals("tl-20261201", new PageCache("Favorite").getFingerprint());
    }

    private static String texts(View view) {
        // Walks the view tree depth first and writes each TextView's text on its own line.
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
