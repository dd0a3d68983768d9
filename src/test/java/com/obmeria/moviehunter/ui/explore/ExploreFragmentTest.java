/*
 * Drives MainActivity under Robolectric to check the Explore tab. The static openExplore helper
 * marks tag subscription done, starts the activity, taps the Explore tab and waits until the list
 * beside the search bar holds at least ten cards, handing the activity back through a one-slot
 * array. The tests cover the rolling search hint and its tap, paging the rank card's hot tags,
 * exposure reports from a bare ExposureRecyclerView, and topic impressions logged when the tab is
 * left. Replies and recorded requests come from the inherited stub, and await and click are
 * inherited helpers.
 */
package com.obmeria.moviehunter.ui.explore;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.app.AppPrefs;
import com.obmeria.moviehunter.cardcatalog.card.RankCard;
import com.obmeria.moviehunter.common.view.widget.ExposureRecyclerView;
import com.obmeria.moviehunter.search.view.SearchActivity;
import com.obmeria.moviehunter.testing.AppTestBase;
import com.obmeria.moviehunter.ui.main.MainActivity;
import com.taldatec.card.adapter.CardRecycleAdapter;
import com.taldatec.statistic.StatCore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExploreFragmentTest extends AppTestBase {

    /** Starts the main screen and taps the Explore tab; returns the explore list once it has cards. */
    public static RecyclerView openExplore(Activity[] host) {
        // Set before the activity is built, so the run starts with the tag subscription step
        // already recorded as done.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setTagSubscribeDone(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The return value is the list, so the activity reaches the caller through this array
        // slot.
        host[0] = activity;
        click(activity.findViewById(R.id.main_tab), "Explore");
        await(() -> activity.findViewById(R.id.search_bar) != null);
        // The lookup starts at the search bar's parent because an activity-wide search for
        // R.id.swipe_content returns the home list, as FavoriteFragmentTest relies on.
        RecyclerView list = (RecyclerView) ((View) activity.findViewById(R.id.search_bar).getParent())
                .findViewById(R.id.swipe_content);
        // Waiting for laid-out children as well as the adapter count lets callers ask for view
        // holders right away.
        await(() -> list.getAdapter().getItemCount() >= 10 && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void exploreListWithRollingWordsAndSearchTap() {
        Activity[] host = new Activity[1];
        openExplore(host);
        // The recorded query request shows the explore cards came from the stub over HTTP.
        assertTrue(stub.requests().contains("GET api.filmapp.example /Video/Query"));
        TextView hint = host[0].findViewById(R.id.tv_search_hint);
        // The hint text rolls through words, so the test polls until it shows this one before
        // tapping.
        await(() -> "Night Harbor".contentEquals(hint.getText()));
        ((View) hint.getParent()).performClick();
        Intent search = shadowOf(host[0]).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Night Harbor", search.getStringExtra("key"));
        assertEquals("explore", search.getStringExtra("from"));
    }

    @Test
    public void rankSwitchPagesThroughTheLastPartialPageAndTagSearches() {
        Activity[] host = new Activity[1];
        RecyclerView list = openExplore(host);
        CardRecycleAdapter adapter = (CardRecycleAdapter) list.getAdapter();
        int at = 0;
        while (!(adapter.getCardItem(at) instanceof RankCard)) at++;
        // at changes inside the loop and cannot be captured by the lambdas below, so its final
        // value is copied into this local.
        int rank = at;
        list.scrollToPosition(rank);
        // scrollToPosition only requests a layout, so the holder exists only after the looper has
        // run it.
        await(() -> list.findViewHolderForAdapterPosition(rank) != null);
        View card = list.findViewHolderForAdapterPosition(rank).itemView;
        ViewGroup tags = card.findViewById(R.id.tags_container);
        View next = card.findViewById(R.id.search_switch);
        // A page shows four tags.
        assertEquals(4, tags.getChildCount());
        next.performClick();
        // Five hot tags: the second page holds the fifth alone.
        assertEquals(1, tags.getChildCount());
        assertEquals("#Little Lanterns", ((TextView) tags.getChildAt(0)).getText().toString());
        // A tap past the last page wraps back to the first.
        next.performClick();
        assertEquals("#Night Harbor", ((TextView) tags.getChildAt(0)).getText().toString());
        tags.getChildAt(0).performClick();
        Intent search = shadowOf(host[0]).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Night Harbor", search.getStringExtra("key"));
        // Unlike the hint tap, a tag tap also sends an int type extra.
        assertEquals(4, search.getIntExtra("type", 0));
        assertEquals("explore", search.getStringExtra("from"));
    }

    @Test
    public void aScrollThatBringsOnlyTheLastCardWholeReportsIt() {
        // A plain Activity hosts a hand-built list, so this test uses neither the stub nor
        // MainActivity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExposureRecyclerView list = new ExposureRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View card = new View(activity);
                // Every card is full width and 100 px tall, which fixes the whole-card arithmetic
                // below.
                card.setLayoutParams(new RecyclerView.LayoutParams(-1, 100));
                return new RecyclerView.ViewHolder(card) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 20;
            }
        });
        List<String> shown = new ArrayList<>();
        // Each reported range is recorded as "first..last".
        list.setExposureListener((first, last) -> shown.add(first + ".." + last));
        list.enableExposure();
        activity.setContentView(list, new ViewGroup.LayoutParams(-1, 430));
        // Runs the first layout so the scrolls below move an already-measured list.
        ShadowLooper.idleMainLooper();
        // Cards of 100 in 430, 10 down: cards 1 to 3 are whole, and 60 further card 4 is too.
        list.scrollBy(0, 10);
        list.smoothScrollBy(0, 60);
        // Advancing the clock one second lets the smooth scroll run to its end.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The first layout adds no entry, and the smooth scroll's frames add only the one range it
        // ends on.
        assertEquals(Arrays.asList("1..3", "1..4"), shown);
    }

    @Test
    public void shownTopicsAreLoggedWhenTheTabIsLeft() {
        Activity[] host = new Activity[1];
        RecyclerView list = openExplore(host);
        // The tenth card is the topic of cast 301.
        list.smoothScrollToPosition(9);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Switching to Home is the event that logs the shown topics.
        click(host[0].findViewById(R.id.main_tab), "Home");
        // A flush while an earlier upload is under way leaves new events for the next one.
        await(() -> {
            StatCore.flush();
            return stub.records("stat").toString().contains("se_topic_imp");
        });
        String sent = stub.records("stat").toString();
        // The whole record text is the failure message, so a mismatch shows what was actually
        // sent.
        assertTrue(sent, sent.contains("{i=se_topic_imp, t=sl, v=[301]}"));
    }
}
