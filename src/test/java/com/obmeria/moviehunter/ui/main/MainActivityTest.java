/*
 * Runs MainActivity with tag subscription already marked done. It checks that each tab keeps its
 * own current HistoryManager entry, that mode-1 tab widths settle after rapid taps, that the
 * network-error snackbar and retry overlay behave, and that a push open is logged. Offline is
 * simulated by stopping the stub, pointing the HTTP proxy at a local port, clearing the active
 * network and broadcasting a connectivity change. setOnline(true) reverses the server and network
 * parts. The after-hook restores the connection if needed and dismisses the bar, so every test
 * starts online with no snackbar. The main field holds the started activity for the helpers.
 */
package com.obmeria.moviehunter.ui.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.app.AppPrefs;
import com.obmeria.moviehunter.common.history.HistoryEntry;
import com.obmeria.moviehunter.common.history.HistoryManager;
import com.obmeria.moviehunter.common.view.widget.bottomtab.PagerBottomTabLayout;
import com.obmeria.moviehunter.common.view.widget.bottomtab.TabBuilder;
import com.obmeria.moviehunter.common.view.widget.bottomtab.TabItem;
import com.obmeria.moviehunter.testing.AppTestBase;
import com.taldatec.network.cache.ResponseCache;
import com.taldatec.statistic.StatCore;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: tabs with their history stacks, the network-error bar, retry, push opening. */
public class MainActivityTest extends AppTestBase {
    /**
     * Set only by setOnline; the after-hook reads it to know whether the stub needs restarting.
     */
    private boolean offline;
    private MainActivity main;

    @Before
    public void onboardingDone() {
        // Runs before each test, so every start sees tag subscription as already done.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setTagSubscribeDone(true);
    }

    @After
    public void backOnline() {
        // Restores only what a test took away; restarting an already running stub is avoided.
        if (offline) setOnline(true);
        main.getSnackBar().dismiss();
        awaitWithClock(() -> true);
    }

    /**
     * setup() resumes the activity, and the await makes sure the content list has been inflated
     * before any test looks for it.
     */
    private MainActivity start(Intent intent) {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        await(() -> main.findViewById(R.id.swipe_content) != null);
        // The bar follows the start's network state half a second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /** The device's connection; while offline the servers cannot be reached. */
    private void setOnline(boolean online) {
        if (online) {
            // A new server instance replaces the shared stub field, so later code and tests use
            // it.
            stub = StubServer.start();
        } else {
            stub.stop();
            // Routes plain HTTP through a local proxy address, so requests made while offline
            // cannot reach any server.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "1");
        }
        offline = !online;
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online reports a connected Wi-Fi network; offline reports no active network, which is
        // how the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // The broadcast makes registered receivers react now instead of waiting for their next
        // check.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Returns null unless the snackbar text is actually on screen, so a null result means no bar
     * is showing.
     */
    private TextView bar() {
        View text = main.getSnackBar().findViewById(R.id.snackbar_text);
        return text != null && text.isShown() ? (TextView) text : null;
    }

    private void clickTab(String title) {
        click(main.findViewById(R.id.main_tab), title);
    }

    @Test
    public void tabsSwitchPagesAndTheirHistoryStacks() {
        start(null);
        // Home's first entry has the URL "favorite_list"; waiting for it means the Home page has
        // registered itself.
        await(() -> "favorite_list".equals(HistoryManager.getInstance().getCurrent().getUrl()));
        HistoryEntry home = HistoryManager.getInstance().getCurrent();
        clickTab("Explore");
        // Waits for both the hidden Home fragment and a new current entry, since the fragment
        // switch and the history change may land at different times.
        await(() -> main.getSupportFragmentManager().findFragmentByTag("Home").isHidden()
                && HistoryManager.getInstance().getCurrent() != home);
        HistoryEntry explore = HistoryManager.getInstance().getCurrent();
        clickTab("Home");
        await(() -> main.getSupportFragmentManager().findFragmentByTag("Explore").isHidden());
        // Going back restores the very same entry object rather than a new one.
        assertSame(home, HistoryManager.getInstance().getCurrent());
        clickTab("Explore");
        await(() -> HistoryManager.getInstance().getCurrent() == explore);
        // Map.of is immutable, so a HashMap copy is made to let the loop add the other tabs.
        java.util.Map<String, HistoryEntry> seen = new java.util.HashMap<>(java.util.Map.of("Home", home, "Explore", explore));
        for (String tab : new String[]{"Categories", "Me"}) {
            clickTab(tab);
            // Each newly opened tab must bring an entry that no earlier tab owns.
            await(() -> !seen.containsValue(HistoryManager.getInstance().getCurrent()));
            seen.put(tab, HistoryManager.getInstance().getCurrent());
        }
        // The tabs are revisited in a different order, and each must return exactly its own entry.
        for (String tab : new String[]{"Categories", "Home", "Me"}) {
            clickTab(tab);
            await(() -> HistoryManager.getInstance().getCurrent() == seen.get(tab));
        }
    }

    @Test
    public void aTapDuringTheWidthStepsLeavesNoTabWide() {
        start(null);
        // Mode 1: the selected tab is the wide one, and the widths step on each draw.
        PagerBottomTabLayout bar = new PagerBottomTabLayout(main);
        TabBuilder builder = bar.createBuilder().setMode(1);
        for (String title : new String[]{"A", "B", "C"}) builder.addTab(new TabItem(main, R.drawable.ic_arrow_up, title, 0, title));
        builder.build();
        ViewGroup tabs = (ViewGroup) bar.getChildAt(0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 56, Bitmap.Config.ARGB_8888));
        // One frame: measure and lay out at a fixed 600 by 56, then draw to the off-screen canvas.
        Runnable frame = () -> {
            bar.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(56, View.MeasureSpec.EXACTLY));
            bar.layout(0, 0, 600, 56);
            bar.draw(canvas);
        };
        frame.run();
        // B is tapped after one frame, and C one frame later while the widths are still stepping
        // toward B.
        tabs.getChildAt(1).performClick();
        frame.run();
        tabs.getChildAt(2).performClick();
        // Twenty more frames give the stepping time to finish.
        for (int i = 0; i < 20; i++) frame.run();
        // At the end A and B are equally narrow and only C is wide; the tap during the steps must
        // not leave B wide.
        assertEquals(tabs.getChildAt(1).getWidth(), tabs.getChildAt(0).getWidth());
        assertTrue(tabs.getChildAt(2).getWidth() > tabs.getChildAt(0).getWidth());
    }

    @Test
    public void mainEventShowsTheNetworkErrorBar() {
        start(null);
        assertNull(bar());
        // Posting this event on the default bus shows the bar even though the device is online.
        EventBus.getDefault().post(new MainEvent(1, 1));
        awaitWithClock(() -> bar() != null);
        assertEquals("No network connection", bar().getText().toString());
    }

    @Test
    public void offlineBarChecksSettingsAndGoesOnlineWhereRetryReloads() {
        // Nothing kept from earlier starts to show offline.
        ResponseCache.getInstance().clear();
        // Going offline before the start makes the first load fail.
        setOnline(false);
        start(null);
        awaitWithClock(() -> bar() != null);
        View retry = main.findViewById(R.id.btn_refresh);
        // The content's refresh button appears next to the bar.
        await(retry::isShown);
        click(main.getSnackBar(), "Check");
        // The bar's Check action opens the system settings screen.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        setOnline(true);
        // The bar hides by itself once the connection returns.
        awaitWithClock(() -> bar() == null);
        // Coming back online does not reload by itself; the favourite list is fetched only after
        // retry.
        assertFalse(stub.requests().contains("GET api.filmapp.example /Video/Favourite"));
        retry.performClick();
        RecyclerView list = main.findViewById(R.id.swipe_content);
        await(() -> list.getAdapter().getItemCount() > 0);
        assertTrue(stub.requests().contains("GET api.filmapp.example /Video/Favourite"));
    }

    @Test
    public void pushOpeningLogsItsClick() {
        start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("start_by_who", 1002).putExtra("start_by_res_id", 77));
        // Sends queued statistics now, so the stub records them without waiting.
        StatCore.flush();
        await(() -> stub.records("stat").toString().contains("notif_push_click_77"));
    }
}
