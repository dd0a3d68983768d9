/*
 * Drives the label detail screen under Robolectric against the shared stub server that AppTestBase
 * provides. Before the class runs, CategoryTest adds extra seed videos so that a second page
 * exists, and afterwards it removes them. Each test opens the screen by label id, waits for list
 * rows, and counts the stub's recorded requests by path suffix. Request counts are always taken as
 * differences from an earlier count, because the stub's request log is shared across tests.
 */
package com.obmeria.moviehunter.ui.label;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.view.widget.swipe.SwipeToLoadLayout;
import com.obmeria.moviehunter.share.SocialManager;
import com.obmeria.moviehunter.testing.AppTestBase;
import com.obmeria.moviehunter.ui.category.CategoryTest;
import com.obmeria.moviehunter.ui.detail.LoginGuideDialog;
import com.obmeria.moviehunter.ui.profile.RefreshState;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LabelDetailTest extends AppTestBase {

    /** Genre 101 gets eleven videos: one page and one more. */
    @BeforeClass
    public static void moreSeed() {
        CategoryTest.moreSeed();
    }

    @AfterClass
    public static void dropSeed() {
        CategoryTest.dropSeed();
    }

    /**
     * Passes the id under the "label_id" extra, and setup() takes the activity through create,
     * start and resume. It then idles 300 ms of main-looper time so that work the screen posts in
     * that window has run before the caller reads any views.
     */
    private static ActivityController<LabelDetailActivity> open(String id) {
        ActivityController<LabelDetailActivity> c = Robolectric.buildActivity(LabelDetailActivity.class,
                new Intent().putExtra("label_id", id)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return c;
    }

    /**
     * Waits until the adapter holds at least atLeast items and then returns the real count, which
     * may be higher. So assertEquals(10, cards(a, 10)) also proves that no more than ten arrived.
     */
    private static int cards(LabelDetailActivity a, int atLeast) {
        RecyclerView list = a.findViewById(R.id.swipe_content);
        await(() -> list.getAdapter().getItemCount() >= atLeast);
        return list.getAdapter().getItemCount();
    }

    private static String text(LabelDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Matches on the end of each recorded request, so any method and host with this path counts.
     */
    private long count(String request) {
        return stub.requests().stream().filter(r -> r.endsWith(request)).count();
    }

    @Test
    public void labelInfoAndVideosLoadThenMore() {
        long before = count("/Video/Tag");
        LabelDetailActivity a = open("101").get();
        // Only the first page of the eleven seeded videos is shown, ten cards.
        assertEquals(10, cards(a, 10));
        assertEquals("Action", text(a, R.id.label_name_expand));
        // The displayed text is also the failure message, so a mismatch shows what was on screen.
        assertTrue(text(a, R.id.subscribe_video_count), text(a, R.id.subscribe_video_count).contains("11"));
        ((SwipeToLoadLayout) a.findViewById(R.id.swipeToLoadLayout)).setLoadingMore(true);
        // Requesting more loads the second page: ten cards, plus the eleventh video, plus one end
        // row gives twelve.
        assertEquals("eleven videos and the end row", 12, cards(a, 12));
        // Exactly one tag request is sent per page, so two in all.
        assertEquals(2, count("/Video/Tag") - before);
    }

    @Test
    public void visitorLogsInThenSubscribeAndUnsubscribePostOnPause() {
        SocialManager.logout(); // the login prefs outlive a test's application
        ActivityController<LabelDetailActivity> c = open("202");
        LabelDetailActivity a = c.get();
        // Waits until content has loaded before tapping, so the click acts on a settled screen.
        cards(a, 1);
        a.findViewById(R.id.subscribe_btn).performClick();
        LoginGuideDialog guide = (LoginGuideDialog) ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        // A visitor's tap only opens the login guide; the subscribed state is not shown.
        assertEquals(View.GONE, a.findViewById(R.id.subscribed_btn).getVisibility());

        guide.findViewById(R.id.facebook_btn).performClick();
        // Login finishes asynchronously, so the test polls for it before tapping again.
        await(() -> SocialManager.isLoggedIn());
        a.findViewById(R.id.subscribe_btn).performClick();
        // The tap changes only local state; nothing is sent while the screen is still in front.
        assertEquals(0, count("/Video/Subscribe"));
        // Clears the flag so that the later assert can only pass if the pause set it.
        RefreshState.setRefreshProfile(false);
        c.pause().stop().destroy();
        // Going through pause sends exactly one subscribe request.
        await(() -> count("/Video/Subscribe") == 1);
        assertTrue(RefreshState.isRefreshProfile());

        c = open("202");
        a = c.get();
        // An effectively final copy, because a is reassigned and the lambda needs a fixed
        // reference.
        LabelDetailActivity shown = a;
        await(() -> shown.findViewById(R.id.subscribed_btn).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.subscribed_btn).performClick();
        c.pause();
        // Unsubscribing is likewise sent on pause.
        await(() -> count("/Video/CancelSubscribe") == 1);
        c.resume();
        c.pause();
        // A second pause with no change in between must not send the cancel again, so the count
        // stays at one.
        assertEquals(1, count("/Video/CancelSubscribe"));
        c.stop().destroy();
        LabelDetailActivity reopened = open("202").get();
        cards(reopened, 1);
        // A fresh screen reads the unsubscribed state, so the plain subscribe button is shown.
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.subscribe_btn).getVisibility());
    }

    @Test
    public void failedLoadIsRetriedFromTheOverlay() {
        // Loading label 999 fails here, which brings up the error overlay with its refresh button.
        LabelDetailActivity a = open("999").get();
        View retry = a.getWindow().getDecorView().findViewById(R.id.btn_refresh);
        await(() -> retry.getVisibility() == View.VISIBLE);
        // The count is taken only after the overlay shows, so the await below sees only the
        // retry's request.
        long before = count("/Video/Tag");
        retry.performClick();
        await(() -> count("/Video/Tag") > before);
    }
}
