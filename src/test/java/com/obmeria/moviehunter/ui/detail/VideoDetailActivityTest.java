/*
 * Drives VideoDetailActivity against the stub through its loading, header, hot and newest
 * comments, and its comment, like and mood actions, which ask for login first. It also covers
 * sharing, a detail refused for lacking share info, the idle mask, player controls and play
 * statistics. Helpers find views by id or type in the decor, tap through the activity's own touch
 * dispatch, and post to the stub directly to seed data. Each test starts logged out and counts
 * only the requests made after its start, because the stub lives for the whole class. After each
 * test the clock is advanced so a queued snackbar cannot spill into the next one.
 */
package com.obmeria.moviehunter.ui.detail;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.app.AppPrefs;
import com.obmeria.moviehunter.common.config.LogHeaders;
import com.obmeria.moviehunter.common.config.ServerConfig;
import com.obmeria.moviehunter.common.view.ArcLayout;
import com.obmeria.moviehunter.common.view.ArcMenu;
import com.obmeria.moviehunter.common.view.widget.ScrollLoadMoreListView;
import com.obmeria.moviehunter.model.tag.VideoInfo;
import com.obmeria.moviehunter.share.SocialManager;
import com.obmeria.moviehunter.share.SocialNetworkPrefs;
import com.obmeria.moviehunter.testing.AppTestBase;
import com.obmeria.moviehunter.ui.detail.comment.CommentAdapter;
import com.obmeria.moviehunter.ui.detail.comment.CommentDialog;
import com.obmeria.moviehunter.ui.detail.response.Comment;
import com.obmeria.playerlibrary.ijkplayer.media.IjkVideoView;
import com.obmeria.playerlibrary.sniffer.SignatureConfig;
import com.r0adkll.slidr.widget.SliderPanel;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** The video detail screen against the stub. */
public class VideoDetailActivityTest extends AppTestBase {

    /**
     * Kept so a test can pause, stop and destroy the activity, which the playback test needs to
     * send its play record.
     */
    private ActivityController<VideoDetailActivity> controller;
    private VideoDetailActivity activity;
    /** Requests the stub had served before this test. */
    private int mark;

    @Before
    public void visitor() {
        SocialManager.logout();
        // The stub's log lives for the whole class, so requested() only looks at entries after
        // this index.
        mark = stub.requests().size();
    }

    /** Lets a snackbar shown here time out, since the support library queues the next behind it. */
    @After
    public void settle() {
        // Five seconds of main looper clock.
        idleFor(5000);
    }

    private static Intent push(String videoId) {
        return new Intent(getApplication(), VideoDetailActivity.class).putExtra("video_id", videoId);
    }

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup();
        activity = controller.get();
    }

    private void open(String videoId) {
        // Unlike push(), open also sets start_by_who, then waits until the header title is filled.
        start(push(videoId).putExtra("start_by_who", 1002));
        await(() -> text(R.id.video_title).length() > 0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ListView hotList() {
        return activity.findViewById(R.id.hot_comments_list);
    }

    private CommentAdapter hot() {
        return (CommentAdapter) hotList().getAdapter();
    }

    /** The like button of the hot comments list's row as shown. */
    private TextView hotLike(int row) {
        // getChildAt counts on-screen rows, not adapter items; row 0 is the list's title, so row 1
        // is the first hot comment.
        return hotList().getChildAt(row).findViewById(R.id.like_count);
    }

    private CommentAdapter newest() {
        // The newest list carries header and footer views, so its comment adapter is wrapped.
        return (CommentAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
    }

    private ScrollLoadMoreListView list() {
        return activity.findViewById(R.id.list_view);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private EditText commentInput() {
        // Needs a logged-in user: for a visitor the latest dialog is the login guide, which has no
        // edit_input. idleFor(0) runs due messages without moving the clock, so the dialog is
        // showing before it is read.
        activity.findViewById(R.id.comments_input).performClick();
        idleFor(0);
        return dialog().findViewById(R.id.edit_input);
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void loginThroughGuide() {
        // Needs the action just taken by a visitor to have opened the login guide.
        assertTrue(dialog() instanceof LoginGuideDialog);
        dialog().findViewById(R.id.facebook_btn).performClick();
        // The Facebook button logs in through the stub, which takes background work, hence the
        // wait.
        await(SocialManager::isLoggedIn);
    }

    private void login() {
        activity.findViewById(R.id.comments_input).performClick();
        loginThroughGuide();
        // Closes the latest dialog, leaving the screen in its plain state with a user logged in.
        dialog().cancel();
    }

    /** POSTs a form to the api host with the app's log parameters as headers. */
    private static String post(String path, String form) throws Exception {
        // Goes straight to the api host, outside the app's code, so data can be seeded or read
        // back.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.filmapp.example" + path).openConnection();
        Map<String, String> headers = new LinkedHashMap<>();
        // The same log parameters the app sends become headers, so the stub treats this call as
        // coming from the app.
        LogHeaders.addLogParams(getApplication(), headers);
        headers.forEach(c::setRequestProperty);
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the response sends the request and blocks until the whole body has arrived.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth first, and v itself counts, so the first match in tree order is returned.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private boolean shows(int stringId) {
        StringBuilder texts = new StringBuilder();
        collect(decor(), texts);
        // Texts of hidden views are collected too, unlike the base's find, which needs a shown
        // view.
        return texts.toString().contains(activity.getString(stringId));
    }

    private static void collect(View v, StringBuilder texts) {
        if (v instanceof TextView) texts.append(((TextView) v).getText()).append('\n');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }

    private View decor() {
        return activity.getWindow().getDecorView();
    }

    private IjkVideoView video() {
        return find(decor(), IjkVideoView.class);
    }

    /** A finger's tap on the view a quarter down, above the player's middle buttons, through the activity. */
    private void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The middle of the view across and a quarter of the way down; the up follows the down 50
        // ms later, so the pair reads as a short tap.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 4f;
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private boolean requested(String path) {
        // Matches only when the request line ends with the path, so a request carrying a query
        // after it does not count.
        return stub.requests().subList(mark, stub.requests().size()).stream().anyMatch(r -> r.endsWith(" " + path));
    }

    @Test
    public void pushShowsLoadingThenHeaderHotCommentsAndPlays() {
        start(push("v01"));
        // The loading view is in the window straight after setup, before the stub has answered.
        assertTrue(decor().findViewById(R.id.page_loading_view) != null);
        await(() -> text(R.id.video_title).length() > 0);
        assertEquals("Night Harbor - Official Trailer", text(R.id.video_title));
        assertEquals("1K+ views  |", text(R.id.watch_count));
        assertEquals("1", hot().getComment(1).id);
        // The title row plus two hot comments.
        assertEquals("the title and each hot comment", 3, hotList().getChildCount());
        // Playback starts by itself once the detail has loaded.
        await(() -> video() != null && video().isPlaying());
    }

    @Test
    public void cardShowsItsInfoAtOnceAndLoadsTheDetail() {
        VideoInfo info = new VideoInfo();
        info.videoId = "v06";
        info.title = "From the card";
        start(new Intent(getApplication(), VideoDetailActivity.class).putExtra("video_info", info));
        // The title comes from the card's info before any answer arrives; the detail is still
        // asked for.
        assertEquals("From the card", text(R.id.video_title));
        await(() -> !hot().isEmpty());
        assertTrue(requested("/Video/Detail"));
    }

    @Test
    public void newestCommentsLoadMoreUntilTheEnd() throws Exception {
        // Seeds eleven comments on v05 under a separate login before the screen opens.
        post("/Video/Login", "log-source=facebook&log-token=seed&uid=seed1&name=Seeder");
        for (int i = 1; i <= 11; i++) {
            post("/Video/Comment", "log-source=facebook&log-token=seed&resid=v05&resdata=c" + i);
        }
        open("v05");
        await(() -> newest().getCount() == 11);
        // After the first page, c11 to c2 fill positions 1 to 10, since position 0 holds no
        // comment; loading more adds c1 at position 11.
        assertEquals("c11", newest().getComment(1).resData);
        list().loadMore();
        await(() -> newest().getCount() == 12);
        assertEquals("c1", newest().getComment(11).resData);
    }

    @Test
    public void visitorCommentLogsInThenPostsAndTheCommentShowsFirst() {
        open("v03");
        await(() -> newest().getCount() == 2);
        // As a visitor the first click opens the login guide; the second, once logged in, opens
        // the comment dialog.
        activity.findViewById(R.id.comments_input).performClick();
        loginThroughGuide();
        activity.findViewById(R.id.comments_input).performClick();
        await(() -> dialog() instanceof CommentDialog && dialog().isShowing());
        ((EditText) dialog().findViewById(R.id.edit_input)).setText("Loved the launch");
        // The typed text is 16 characters and the counter shows 584, so it counts down from 600.
        assertEquals("584", ((TextView) dialog().findViewById(R.id.input_count)).getText().toString());
        dialog().findViewById(R.id.send_btn).performClick();
        await(() -> newest().getCount() == 3);
        Comment first = newest().getComment(1);
        assertEquals("Loved the launch", first.resData);
        assertEquals("Facebook Tester", first.name);
        // Sending clears the video's saved draft.
        assertEquals("", AppPrefs.getInstance(activity).getCommentDraft("v03"));
    }

    @Test
    public void cancelledCommentIsKeptAsDraftOfItsVideo() {
        open("v04");
        login();
        commentInput().setText("half a thought");
        // Cancelling keeps the text as a draft for v04. After the activity is finished and v04
        // reopened, the draft comes back; v15 has none of its own.
        dialog().cancel();
        activity.finish();
        open("v04");
        assertEquals("half a thought", commentInput().getText().toString());
        open("v15");
        assertEquals("", commentInput().getText().toString());
    }

    @Test
    public void failedCommentKeepsItsText() {
        // Stores a login the stub does not accept, so the app lets the user write but the send
        // fails.
        SocialNetworkPrefs.getInstance(getApplication()).setLogin("facebook", "expired");
        open("v12");
        await(() -> newest().getCount() == 2);
        commentInput().setText("lost in transit");
        dialog().findViewById(R.id.send_btn).performClick();
        await(() -> !dialog().isShowing());
        assertEquals(2, newest().getCount());
        // The dialog closed, nothing was added to the list, and reopening the input shows the
        // unsent text again.
        assertEquals("lost in transit", commentInput().getText().toString());
    }

    @Test
    public void likeAndUnlikeUpdateBothLists() {
        open("v01");
        login();
        await(() -> newest().getCount() == 4);
        Comment liked = hot().getComment(1);
        int count = liked.count;
        hotLike(1).performClick();
        // The count changes on screen at once, before the vote request is seen by the stub; the
        // same comment in the newest list is updated as well.
        assertEquals(String.valueOf(count + 1), hotLike(1).getText().toString());
        for (int i = 1; i < newest().getCount(); i++) {
            if (newest().getComment(i).id.equals(liked.id)) assertEquals(count + 1, newest().getComment(i).count);
        }
        await(() -> requested("/Video/VoteComment"));
        // A second click on the same row undoes the like, restoring the count and sending the
        // delete request.
        hotLike(1).performClick();
        assertEquals(String.valueOf(count), hotLike(1).getText().toString());
        await(() -> requested("/Video/DeleteVoteComment"));
    }

    @Test
    public void visitorLikeAsksForLoginAndLikesAfterIt() {
        open("v06");
        await(() -> !hot().isEmpty());
        Comment c = hot().getComment(1);
        int count = c.count;
        hotLike(1).performClick();
        // A visitor's click changes nothing and opens the login guide instead.
        assertEquals(count, c.count);
        loginThroughGuide();
        hotLike(1).performClick();
        // After login the same click likes, raising the comment's own count by one.
        await(() -> c.count == count + 1 && requested("/Video/VoteComment"));
    }

    @Test
    public void visitorMoodLogsInThenPostsTheChosenMood() throws Exception {
        open("v08");
        activity.findViewById(R.id.mood_btn).performClick();
        loginThroughGuide();
        // Clicked once more after login, the button opens the mood dialog.
        activity.findViewById(R.id.mood_btn).performClick();
        await(() -> dialog() instanceof MoodDialog && dialog().isShowing());
        // Advances the clock by 400 ms so the dialog's delayed work runs before an item is
        // clicked.
        idleFor(400);
        // The item with view id 2, which the test then expects stored as mood 2.
        dialog().findViewById(2).performClick();
        idleFor(1000);
        assertFalse(dialog().isShowing());
        await(() -> AppPrefs.getInstance(activity).getMood("v08") == 2);
        // The detail read back from the stub for v08 carries the engaged action sent for that
        // mood.
        assertTrue(post("/Video/Detail?video_id=v08", "").contains("\"engaged_action\":\"wow\""));
    }

    @Test
    public void arcMadeInCodeCentresItsItemsInItselfAndMarksItemZero() {
        ArcLayout arc = new ArcLayout(getApplication());
        arc.setChildSize(40);
        arc.addView(new View(getApplication()));
        FrameLayout parent = new FrameLayout(getApplication());
        // -2 is WRAP_CONTENT. The margins move the arc inside its parent, while child positions
        // are relative to the arc, so its centre must ignore them.
        FrameLayout.LayoutParams at = new FrameLayout.LayoutParams(-2, -2);
        at.leftMargin = 30;
        at.topMargin = 20;
        parent.addView(arc, at);
        parent.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 500, 500);
        // Closed and with no anchor, the item sits on the arc's own centre.
        View item = arc.getChildAt(0);
        // With a child size of 40 and one item, the item's centre matches the arc's centre on both
        // axes.
        assertEquals(arc.getWidth() / 2, (item.getLeft() + item.getRight()) / 2);
        assertEquals(arc.getHeight() / 2, (item.getTop() + item.getBottom()) / 2);

        ArcMenu menu = new ArcMenu(getApplication());
        View mood = new View(getApplication());
        menu.addItem(mood, null);
        menu.setSelectedPosition(0);
        // Selecting position 0 marks the first added item as selected.
        assertTrue(mood.isSelected());
    }

    @Test
    public void shareThroughFacebookIsReportedAndMoreOpensTheChooser() {
        open("v07");
        activity.findViewById(R.id.share_btn).performClick();
        dialog().findViewById(R.id.facebook_btn).performClick();
        // The Facebook share is reported with the video id v07.
        await(() -> stub.records("share").stream().anyMatch(r -> "v07".equals(r.get("video_id"))));
        dialog().findViewById(R.id.more_btn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose text ends with the video's page link.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("video.html?id=v07"));
    }

    @Test
    public void failedShareIsNotReported() {
        open("v13");
        // With no network the Twitter share gets no answer.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.share_btn).performClick();
        dialog().findViewById(R.id.twitter_btn).performClick();
        // 31 seconds of clock, past the share's timeout; the failure toast shows, and no share
        // report reaches the stub.
        idleFor(31000);
        assertEquals(activity.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(requested("/Video/Share"));
    }

    @Test
    public void detailWithoutShareInfoIsRefusedAndRetriedByTheOverlayAndOnReconnect() throws Exception {
        // Takes v14's real detail from the stub and removes "share_info":{...} with its trailing
        // comma, so {"a":1,"share_info":{"x":2},"b":3} becomes {"a":1,"b":3}. [^}]* only spans an
        // object with no nested braces.
        byte[] detail = post("/Video/Detail?video_id=v14", "").replaceFirst("\"share_info\":\\{[^}]*\\},?", "")
                .getBytes(StandardCharsets.UTF_8);
        // Port 0 picks any free port. The counter shows each detail request the app sends here.
        HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        java.util.concurrent.atomic.AtomicInteger served = new java.util.concurrent.atomic.AtomicInteger();
        api.createContext("/Video/Detail", ex -> {
            served.incrementAndGet();
            ex.sendResponseHeaders(200, detail.length);
            ex.getResponseBody().write(detail);
            ex.close();
        });
        api.start();
        String base = ServerConfig.defaultApiBaseUrl;
        // The app's api base is static; pointing it at the local server makes every detail request
        // get the body without share info, and finally restores it for the other tests.
        ServerConfig.defaultApiBaseUrl = "http://127.0.0.1:" + api.getAddress().getPort();
        try {
            start(push("v14"));
            // The detail is refused, so the refresh button shows and the header title stays empty.
            await(() -> decor().findViewById(R.id.btn_refresh).getVisibility() == View.VISIBLE);
            assertEquals("", text(R.id.video_title));
            // Sharing before a detail is accepted shows the loading_detail_data text, and no
            // player is created.
            activity.findViewById(R.id.share_btn).performClick();
            await(() -> shows(R.string.loading_detail_data));
            assertNull(video());
            int before = served.get();
            decor().findViewById(R.id.btn_refresh).performClick();
            // The refresh button asks for the detail again.
            await(() -> served.get() > before);
        } finally {
            ServerConfig.defaultApiBaseUrl = base;
            api.stop(0);
        }
        // With the stub's base back in place, the reconnect callback loads the full detail and
        // fills the title.
        activity.onNetworkConnected(ConnectivityManager.TYPE_WIFI);
        await(() -> text(R.id.video_title).length() > 0);
    }

    @Test
    public void idleMaskAndMobileNetworkNotice() {
        open("v10");
        View mask = activity.findViewById(R.id.mask);
        assertEquals(View.GONE, mask.getVisibility());
        // After four seconds of idle clock the mask is shown; any touch hides it again.
        idleFor(4000);
        assertEquals(View.VISIBLE, mask.getVisibility());
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.GONE, mask.getVisibility());
        // Switching from wifi to mobile shows the mobile network notice.
        activity.onNetworkSwitched(ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE);
        await(() -> shows(R.string.change_to_mobile_network));
    }

    @Test
    public void sniffedPlaybackControlsOnTapFullScreenMenuBackKeyAndPlayStats() {
        open("v02");
        await(() -> video() != null && video().isPlaying());
        // v02 is played through a sniff request.
        assertTrue(requested("/sniff/common"));
        assertTrue(find(decor(), SliderPanel.class) != null);
        // Five seconds of clock with no input hide the player controls; each later tap toggles
        // them.
        idleFor(5000);
        View mode = activity.findViewById(R.id.screen_mode);
        assertFalse(mode.isShown());
        tap(video());
        assertTrue(mode.isShown());
        tap(video());
        assertFalse(mode.isShown());
        // A third tap shows the controls again, so the screen mode button can be clicked to go
        // full screen.
        tap(video());
        mode.performClick();
        decor().findViewById(R.id.btn_share).performClick();
        assertTrue(dialog() instanceof ShareDialog && dialog().isShowing());
        dialog().dismiss();
        activity.onBackPressed();
        // Back while the share dialog was up and the screen was in full screen does not finish the
        // activity.
        assertFalse(activity.isFinishing());
        // Tearing the activity down ends playback and sends the play record, with at least the
        // five seconds of clock played and a duration of 60000.
        controller.pause().stop().destroy();
        await(() -> stub.records("play").stream().anyMatch(r -> "trk-v02".equals(r.get("param"))
                && ((Number) r.get("cur")).longValue() >= 5000 && ((Number) r.get("dur")).longValue() == 60000));
        assertTrue(stub.records("recordPlay").stream().anyMatch(r -> "v02".equals(r.get("video_id"))));
    }

    @Test
    public void failedSniffReportsPlayFail() {
        // FORMAT_URL is static, so it is pointed at a path the stub does not serve and restored in
        // finally for the other tests.
        String url = SignatureConfig.FORMAT_URL;
        SignatureConfig.FORMAT_URL = "http://sniff.filmapp.example/sniff/gone";
        try {
            open("v09");
            // The failed sniff is reported as a playFail record with v09's tracking id.
            await(() -> stub.records("playFail").stream().anyMatch(r -> "trk-v09".equals(r.get("param"))));
        } finally {
            SignatureConfig.FORMAT_URL = url;
        }
    }
}
