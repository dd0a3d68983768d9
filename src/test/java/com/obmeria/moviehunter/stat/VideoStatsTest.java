/*
 * Checks that video cards scrolled into view in the explore list are reported together in one
 * impress post. The list is scrolled three times, one second of clock apart, and nothing may have
 * been sent yet. Advancing the clock further then ends the throttle's window, and exactly one
 * record arrives holding several tracking ids.
 */
package com.obmeria.moviehunter.stat;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.obmeria.moviehunter.testing.AppTestBase;
import com.obmeria.moviehunter.ui.explore.ExploreFragmentTest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A tall phone screen, so that each scroll brings new cards into view.
 */
@Config(qualifiers = "w411dp-h891dp")
public class VideoStatsTest extends AppTestBase {

    @Test
    public void shownVideoCardsReachPostImpressInOneBatch() {
        RecyclerView list = ExploreFragmentTest.openExplore(new Activity[1]);
        for (int i = 0; i < 3; i++) {
            list.smoothScrollBy(0, 500);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // Three seconds of clock and three scrolls sent nothing, so the window is still open.
        assertTrue(stub.records("impress").isEmpty());
        // The throttle sends what gathered within its window as one post.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        await(() -> !stub.records("impress").isEmpty());
        assertEquals(1, stub.records("impress").size());
        // The param holds the shown cards' tracking ids; more than one proves that cards shown at
        // different times were sent in one batch.
        List<?> ids = (List<?>) stub.records("impress").get(0).get("param");
        assertTrue(ids.toString(), ids.size() > 1 && String.valueOf(ids.get(0)).startsWith("trk-v"));
    }
}
