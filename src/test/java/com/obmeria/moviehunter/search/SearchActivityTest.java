/*
 * Drives the search screen through its inputs and reads back only what is visible and what the
 * history store holds. Screens open through SearchActivity.start's intent and close either through
 * leave, which also waits for the history thread and returns the stored keys, or through the
 * @After hook. Main-looper time is advanced by hand, which lets the tests pin down the suggestion
 * delay. Search requests are counted from what the stub had seen when the screen opened. The cases
 * cover the newest-five history, deletion behind a confirm dialog, saves racing adds, suggestions,
 * paging, the no-result banner and session statistics.
 */
package com.obmeria.moviehunter.search;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.view.widget.swipe.SwipeToLoadLayout;
import com.obmeria.moviehunter.database.dao.SearchHistoryDao;
import com.obmeria.moviehunter.search.presenter.SearchHistory;
import com.obmeria.moviehunter.search.suggest.HistoryItem;
import com.obmeria.moviehunter.search.suggest.SearchItem;
import com.obmeria.moviehunter.search.view.SearchActivity;
import com.obmeria.moviehunter.testing.AppTestBase;
import com.obmeria.moviehunter.ui.label.LabelDetailActivity;
import com.taldatec.common.database.dao.BaseDao;
import com.taldatec.statistic.StatCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends AppTestBase {
    /**
     * The store that the history writes to; it is emptied before each test.
     */
    private final SearchHistoryDao dao = new SearchHistoryDao(RuntimeEnvironment.getApplication());
    private ActivityController<SearchActivity> screen;
    /** Search requests the stub had before the screen was opened. */
    private int searchesBefore;

    @Before
    public void emptyHistory() {
        dao.deleteAll();
    }

    /** Leaves a screen still open, so that it hears no later test's events. */
    @After
    public void close() {
        // Runs the lifecycle down in order; leave sets screen to null so that a screen is never
        // destroyed twice.
        if (screen != null) screen.pause().stop().destroy();
    }

    /** Opens the screen as its callers do, through SearchActivity.start's intent. */
    private SearchActivity open(SearchItem item) {
        // Zeroed first so that searches() returns the total count, which then becomes the
        // baseline.
        searchesBefore = 0;
        searchesBefore = searches();
        // A plain host activity calls start, and the intent it fires is taken from the
        // application's started activities.
        SearchActivity.start(Robolectric.buildActivity(android.app.Activity.class).setup().get(), item);
        screen = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        return screen.get();
    }

    /** Leaves the screen, and waits for the history thread to write what it keeps. */
    private List<String> leave() throws Exception {
        screen.pause().stop().destroy();
        // Cleared so that the @After hook skips this screen.
        screen = null;
        // The history is written on another thread after destroy; 300 ms gives it time before the
        // store is read.
        Thread.sleep(300);
        return stored();
    }

    private List<String> stored() {
        final List<String> keys = new ArrayList<>();
        // The list is read as soon as loadAll returns.
        dao.loadAll(new BaseDao.QueryCallback<HistoryItem>() {
            @Override
            public void onItem(HistoryItem item) {
                keys.add(item.getText());
            }
        });
        return keys;
    }

    private static void later(long millis) {
        // Advances the main looper's clock, running every task that falls due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void type(String text) {
        ((EditText) screen.get().findViewById(R.id.et_input)).setText(text);
    }

    private void submit(String text) {
        type(text);
        ((EditText) screen.get().findViewById(R.id.et_input)).onEditorAction(3);
        // A second of main-looper time lets the work posted by the editor action run.
        later(1000);
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Empty text views are skipped; the order follows the view tree, which the exact list
        // assertions rely on.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private List<String> shown() {
        return texts(screen.get().findViewById(android.R.id.content));
    }

    /** The shown view with this text, or the nearest parent that takes clicks. */
    private View clickable(View view, String text) {
        // Only visible views can match, and the first one in tree order wins.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (!view.hasOnClickListeners()) view = (View) view.getParent();
            // Climbs to the nearest ancestor with a click listener, as a label inside a clickable
            // row needs.
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void click(String text) {
        // Throws NullPointerException when no visible view shows the text.
        clickable(screen.get().findViewById(android.R.id.content), text).performClick();
    }

    private int searches() {
        int n = 0;
        for (String r : stub.requests()) if (r.endsWith("/Video/Search")) n++;
        // For example, 4 search requests at opening and 5 now give 1.
        return n - searchesBefore;
    }

    @Test
    public void historyKeepsTheNewestFiveAndPickSearches() throws Exception {
        open(null);
        // Six submits, each followed by a second of looper time.
        for (String key : new String[]{"one", "two", "three", "four", "five", "six"}) submit(key);
        // Only the newest five of the six are kept.
        assertEquals(5, leave().size());

        open(null);
        await(() -> shown().contains("Clear search history"));
        // Entries run newest first between the Cancel button and the clear item, and "one" is
        // gone.
        assertEquals("[Cancel, six, five, four, three, two, Clear search history]", shown().toString());
        click("four");
        // Picking an entry searches it exactly once.
        await(() -> searches() == 1);
        assertEquals("four", ((EditText) screen.get().findViewById(R.id.et_input)).getText().toString());
        // The picked entry moves to the front.
        assertEquals("[four, six, five, three, two]", leave().toString());
    }

    @Test
    public void deleteOneAndClearAllAfterTheConfirm() throws Exception {
        open(null);
        submit("alpha");
        submit("beta");
        leave();

        open(null);
        await(() -> shown().contains("Clear search history"));
        ((ViewGroup) clickable(screen.get().findViewById(android.R.id.content), "beta")).findViewById(R.id.iv_clear).performClick();
        // The clear icon in beta's row removes that one entry only.
        await(() -> !shown().contains("beta"));
        click("Clear search history");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Declining the dialog keeps the history.
        dialog.findViewById(R.id.dialog_no).performClick();
        // Lets the dialog's dismissal run before the screen is read.
        later(100);
        assertTrue(shown().contains("alpha"));
        click("Clear search history");
        dialog.findViewById(R.id.dialog_yes).performClick();
        // Confirming removes every entry, and then the clear item as well.
        await(() -> !shown().contains("alpha") && !shown().contains("Clear search history"));
        // Nothing is left in the store either.
        assertEquals(0, leave().size());
    }

    @Test
    public void addRightAfterASaveKeepsTheSavedHistory() throws Exception {
        SearchHistory history = open(null).getHistory();
        submit("alpha");
        // the history's lock holds its worker's save back until beta is added
        synchronized (history) {
            // The worker's save is held by the lock above until add has run.
            history.save();
            history.add("beta");
        }
        // Gives the worker time to write once the lock is released.
        Thread.sleep(300);
        submit("gamma");
        // alpha, beta and gamma all survive the save that ran right next to the add.
        assertEquals(3, leave().size());
    }

    @Test
    public void aSecondSaveKeepsTheHistory() throws Exception {
        SearchHistory history = open(null).getHistory();
        submit("alpha");
        // A save with nothing new must leave the stored entry as it is.
        history.save();
        Thread.sleep(300);
        // Exactly one entry: nothing duplicated and nothing lost.
        assertEquals("[alpha]", leave().toString());
    }

    @Test
    public void searchInputWithoutListenerCanBeEmptied() {
        EditText input = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.search_navigator_main, null)
                .findViewById(R.id.et_input);
        // Passes when changing the text, emptying it included, throws nothing with no screen
        // listening.
        input.setText("a");
        input.setText("");
    }

    @Test
    public void typingShowsSuggestionsAndPickingOneSearchesIt() throws Exception {
        open(null);
        type("lant");
        // 100 ms after typing, no suggestion request has been made yet.
        later(100);
        assertFalse(stub.requests().toString().contains("/Video/Sug"));
        // By 250 ms in all, the suggestion request has gone out and its results show.
        later(150);
        await(() -> shown().contains("Little Lanterns - Lantern Festival"));
        click("Little Lanterns - Lantern Festival");
        // The pick searches once and shows the count row for its single result.
        await(() -> searches() == 1 && shown().contains("1 videos found"));
        assertEquals("Little Lanterns - Lantern Festival",
                ((EditText) screen.get().findViewById(R.id.et_input)).getText().toString());
        // The suggestion list is hidden once a search runs.
        assertEquals(View.GONE, screen.get().findViewById(R.id.prediction_content).getVisibility());
    }

    @Test
    public void emptyInputSearchesNothing() throws Exception {
        open(null);
        submit("");
        // An empty submit makes no search request.
        assertEquals(0, searches());
    }

    @Test
    public void resultsShowTheCountRowAndLoadTheNextPage() throws Exception {
        open(null);
        submit("a");
        // The count row shows the total before any further page loads.
        await(() -> shown().contains("15 videos found"));
        RecyclerView list = screen.get().findViewById(R.id.swipe_content);
        int firstPage = list.getAdapter().getItemCount();
        // What the list's scroll listener does at the bottom.
        ((SwipeToLoadLayout) screen.get().findViewById(R.id.swipe_main)).setLoadingMore(true);
        // A second search request fetches the next page, and the list grows.
        await(() -> searches() == 2 && list.getAdapter().getItemCount() > firstPage);
    }

    @Test
    public void unmatchedQueryShowsTheNoResultBanner() throws Exception {
        open(null);
        submit("zzz");
        await(() -> shown().contains("No results found"));
        // The banner comes without a count row.
        assertFalse(shown().toString().contains("videos found"));
    }

    @Test
    public void rankTagOpensTheLabelAndGoesIntoTheSession() throws Exception {
        open(null);
        submit("night");
        await(() -> shown().contains("3 videos found"));
        // A rank tag in the results opens its label.
        click("#Night Harbor");
        assertEquals(LabelDetailActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        later(100);
        // The session record is awaited only after the screen has been left.
        leave();
        StatCore.flush();
        await(() -> stub.records("stat").toString().contains("se_session"));
        String sent = stub.records("stat").toString();
        // The tag click is logged with the tag id 201, and the session record carries the word,
        // state 0 and the same tag; passing sent as the message shows every record if the check
        // fails.
        assertTrue(sent, sent.contains("{i=se_res_ok_t_clk, t=sl, v=[201]}")
                && sent.contains("\"wd\":\"night\",\"state\":0,\"tags\":[\"201\"]}"));
    }
}
