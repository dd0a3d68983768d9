/*
 * Exercises PlayerContainerView with the ijk engine against a local com.sun HttpServer on a free
 * port. setUp points SignatureConfig's sniff URLs at two contexts: one answers FORMATS with the
 * status held in code and counts hits, the other answers an error body. The PlayerListener records
 * every state and the last param, and keeps the latest SniffingInfo. play builds a PlayInfo and
 * attaches the view to the activity. Sniffing runs off the main thread, so tests poll by sleeping
 * and idling the main looper, and cover resolution order and switching, retry, controller states,
 * re-sniffing and headset receiver teardown.
 */
package com.obmeria.playerlibrary.ijkplayer;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmeria.playerlibrary.PlayInfo;
import com.obmeria.playerlibrary.PlayerContainerView;
import com.obmeria.playerlibrary.PlayerControl;
import com.obmeria.playerlibrary.PlayerListener;
import com.obmeria.playerlibrary.PlayerState;
import com.obmeria.playerlibrary.R;
import com.obmeria.playerlibrary.ijkplayer.controller.HeadsetReceiverManager;
import com.obmeria.playerlibrary.ijkplayer.controller.IjkMediaController;
import com.obmeria.playerlibrary.sniffer.SignatureConfig;
import com.obmeria.playerlibrary.sniffer.SniffingInfo;
import com.obmeria.network.ClientHolder;
import com.sun.net.httpserver.HttpServer;
import com.taldatec.common.app.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ConnectionPool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IjkPlayerViewTest {

    /**
     * Formats are listed out of order, 360p, 720p, 480p, so the tests can show the player sorts
     * them with 720p first.
     */
    private static final String FORMATS = "{\"formats\":["
            + "{\"url\":\"http://cdn.example/v360.mp4\",\"ext\":\"mp4\",\"format\":\"360p\"},"
            + "{\"url\":\"http://cdn.example/v720.mp4\",\"ext\":\"mp4\",\"format\":\"720p\"},"
            + "{\"url\":\"http://cdn.example/v480.mp4\",\"ext\":\"mp4\",\"format\":\"480p\"}]}";

    private HttpServer server;
    /**
     * Counts requests to the common endpoint; the server handles them on its own thread, hence
     * AtomicInteger.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * volatile because the test thread writes it while the server thread reads it on each request.
     */
    private volatile int code = 200;
    /**
     * Every state in delivery order; waitFor searches it and some tests compare it whole.
     */
    private final List<PlayerState> states = new ArrayList<PlayerState>();
    private Object lastParam;
    private SniffingInfo sniffed;
    private Activity activity;
    private PlayerContainerView playerView;

    @Before
    public void setUp() throws Exception {
        AppContext.set(RuntimeEnvironment.getApplication());
        // Port 0 asks the system for a free port, read back below to build the URLs; a backlog of
        // 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sniff/common", exchange -> {
            hits.incrementAndGet();
            byte[] body = FORMATS.getBytes("UTF-8");
            // Sending the length first keeps the reply unchunked; the status comes from code so a
            // test can make the sniff fail.
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/sniff/youtube", exchange -> {
            // Status 200 with no formats key, so any failure here comes from reading the body, not
            // from HTTP.
            byte[] body = "{\"error\":\"unavailable\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        SignatureConfig.COMMON_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/sniff/common";
        // Format lookups use the same endpoint, so they also count as hits.
        SignatureConfig.FORMAT_URL = SignatureConfig.COMMON_URL;
        SignatureConfig.YOUTUBE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/sniff/youtube";
        activity = Robolectric.setupActivity(Activity.class);
        playerView = new PlayerContainerView(activity);
        playerView.setPlayerProxyListener(new PlayerListener() {
            public void onPlayerStateChange(PlayerState state, Object param) {
                states.add(state);
                lastParam = param;
            }
            public void onPlayerControl(PlayerControl control, Object param) { }
            public void onEnterFullScreen(boolean fullScreen) { }
            public void onPlayerChosen(PlayInfo.PlayerSource source, String url, int player) { }
            public void onBuffering(boolean buffering) { }
            public void onSnifferProcess(PlayInfo.PlayerSource source, String url, SniffingInfo info) {
                sniffed = info;
            }
            public void onSeekToPosition(long position, boolean seeking) { }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void play(PlayInfo.PlayerSource source, String url) {
        PlayInfo playInfo = new PlayInfo();
        playInfo.playerSource = source;
        playInfo.url = url;
        playerView.setPlayInfo(playInfo);
        // Once attached, the player's controls live under the decor view, where view(id) looks
        // them up.
        activity.setContentView(playerView);
    }

    /** Runs the main looper until the sniff on the executor has been delivered and handled. */
    private void waitFor(PlayerState state) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 s; each round lets the executor progress then runs
        // queued main-thread messages. A timeout returns silently and leaves the following
        // assertions to fail.
        for (int i = 0; i < 250 && !states.contains(state); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private View view(int id) {
        return activity.getWindow().getDecorView().findViewById(id);
    }

    @Test
    public void sniffedResolutionsPlayBestFirstAndSwitchKeepingPosition() throws Exception {
        play(PlayInfo.PlayerSource.FACEBOOK, "http://facebook.example/video/1");
        waitFor(PlayerState.PLAYING);
        // Of the three sniffed formats, 720p is played first.
        assertEquals("http://cdn.example/v720.mp4", lastParam.toString());
        // Advancing the looper clock by 5 s moves playback to about 5000 ms, which the switch must
        // keep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        view(R.id.screen_mode).performClick();
        view(R.id.resolution).performClick();
        // The resolution click opens a popup, found as the latest PopupWindow Robolectric tracked.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LinearLayout list = (LinearLayout) popup.getContentView();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        // Descending order, so index 2 below is 360p.
        assertEquals(Arrays.asList("720p", "480p", "360p"), names);

        // Clearing states leaves only the switch's own sequence for the next assertion.
        states.clear();
        list.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(PlayerState.PREPARING, PlayerState.PREPARED, PlayerState.PLAYING), states);
        assertEquals("http://cdn.example/v360.mp4", lastParam.toString());
        long position = playerView.getCurrentPosition();
        // About 5000 ms from the idleFor above, with up to 500 ms of slack.
        assertTrue("position " + position, position >= 5000 && position < 5500);
    }

    @Test
    public void failedSniffShowsErrorAndRetrySniffsAgain() throws Exception {
        // 500 makes the common sniff fail; the handler still counts the hit.
        code = 500;
        play(PlayInfo.PlayerSource.INSTAGRAM, "http://instagram.example/p/2");
        View retry = view(R.id.player_retry);
        // The retry button's parent is the layer whose visibility changes, so that is what is
        // polled.
        for (int i = 0; i < 250 && ((View) retry.getParent()).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, ((View) retry.getParent()).getVisibility());
        // One hit shows nothing retried on its own before the button.
        assertEquals(1, hits.get());
        // The refused reply is closed, so its connection goes back to the pool.
        ConnectionPool pool = ClientHolder.getDownloadClient().connectionPool();
        // Equal counts mean every pooled connection is idle, none held by an unread response.
        assertEquals(pool.connectionCount(), pool.idleConnectionCount());

        code = 200;
        retry.performClick();
        waitFor(PlayerState.PLAYING);
        // With code back at 200, the retry makes the second request, reaches PLAYING and hides the
        // error layer.
        assertEquals(2, hits.get());
        assertEquals(View.GONE, ((View) retry.getParent()).getVisibility());
    }

    @Test
    public void controllerFollowsThePlayerStates() {
        // A GENERAL URL plays directly with no sniff request.
        play(PlayInfo.PlayerSource.GENERAL, "http://cdn.example/direct.mp4");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(R.id.control_buttons).getVisibility());

        // Two clicks pause then resume; 61 s of looper time then lets playback run to COMPLETED.
        view(R.id.pause).performClick();
        view(R.id.pause).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(Arrays.asList(PlayerState.PREPARING, PlayerState.PREPARED, PlayerState.PLAYING,
                PlayerState.PAUSED, PlayerState.PLAYING, PlayerState.COMPLETED), states);
        // After completion the pause button's description reads Replay.
        assertEquals("Replay", view(R.id.pause).getContentDescription());
    }

    @Test
    public void urlSniffedAsAnotherSourceIsSniffedAgain() throws Exception {
        play(PlayInfo.PlayerSource.FACEBOOK, "http://video.example/shared");
        waitFor(PlayerState.PLAYING);
        states.clear();

        PlayInfo playInfo = new PlayInfo();
        playInfo.playerSource = PlayInfo.PlayerSource.GOOGLE_DRIVER;
        playInfo.url = "http://video.example/shared";
        // Same URL under a new source: the first sniff's result is not reused, so a second hit
        // follows.
        playerView.setPlayInfo(playInfo);
        waitFor(PlayerState.PLAYING);
        assertEquals(2, hits.get());
    }

    @Test
    public void youTubeReplyWithoutFormatsIsReportedAsUnreadable() throws Exception {
        play(PlayInfo.PlayerSource.YOUTUBE, "http://youtube.example/watch?v=3");
        // Polls for the sniff callback rather than a player state, since this reply gives nothing
        // to play.
        for (int i = 0; i < 250 && sniffed == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(5, sniffed.errorType);
    }

    @Test
    public void controllerCanBeAnchoredAgain() {
        play(PlayInfo.PlayerSource.GENERAL, "http://cdn.example/direct.mp4");
        shadowOf(Looper.getMainLooper()).idle();
        // The video view is the container's first child; its child count shows whether anchoring
        // again adds views.
        ViewGroup videoView = (ViewGroup) playerView.getChildAt(0);
        int children = videoView.getChildCount();
        // Two parents up from control_buttons is the controller itself.
        IjkMediaController controller = (IjkMediaController) view(R.id.control_buttons).getParent().getParent();

        controller.setAnchorView(videoView);
        // An unchanged count means anchoring to the same view again adds no second copy of the
        // controller's views.
        assertEquals(children, videoView.getChildCount());
    }

    @Test
    public void unregisterWithoutRegisterDoesNothing() {
        // Passes if unregister with no prior register, and a null second argument, throws nothing.
        new HeadsetReceiverManager(activity, null).unregister();
    }
}
