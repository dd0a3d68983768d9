/*
 * Drives the first-run tag onboarding under Robolectric against the StubServer held by
 * AppTestBase. firstRun waits for TagLoader, clears the done flag in AppPrefs, and follows the
 * intent that MainActivity starts into TagSubscribeActivity. Each scenario ends through
 * assertGoesToMain, which checks that the activity is finishing, that the next start is
 * MainActivity and that the done flag is set. TagCache is read afterwards to see what the picks
 * left behind. One test swaps the server's data directory by restarting it with a stub.data system
 * property, and a last test measures FlowLayout directly with right gravity.
 */
package com.obmeria.moviehunter.ui.tagsubscribe;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.app.AppPrefs;
import com.obmeria.moviehunter.common.view.FlowLayout;
import com.obmeria.moviehunter.testing.AppTestBase;
import com.obmeria.moviehunter.ui.favorite.FavoriteFragment;
import com.obmeria.moviehunter.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TagSubscribeTest extends AppTestBase {

    /** A first run: MainActivity hands over to the onboarding once the tags have come. */
    private static TagSubscribeActivity firstRun() {
        // The handover depends on loaded tags, so MainActivity is built only after the loader
        // reports them; built earlier, it might start nothing for the next line to read.
        await(() -> TagLoader.getInstance().isLoaded());
        // AppPrefs outlives a test's application, so a first run is set up.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setTagSubscribeDone(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric's getNextStartedActivity takes the recorded intent, and that same intent
        // builds the onboarding activity below so it receives whatever MainActivity put in it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TagSubscribeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TagSubscribeActivity.class, next).setup().get();
    }

    private static void assertGoesToMain(TagSubscribeActivity a) {
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppPrefs.getInstance(a).isTagSubscribeDone());
    }

    /** The first text under the view holding " - ", as the video titles do. */
    private static String firstTitle(View v) {
        // Depth-first search: a matching TextView returns at once, otherwise children are tried in
        // order and the first non-null result wins, so this is the earliest title in layout order.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(" - ")) return ((TextView) v).getText().toString();
        // The instanceof check in the loop condition lets plain views skip the loop and return
        // null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = firstTitle(((ViewGroup) v).getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }

    @Test
    public void picksAreSavedAndLeadTheHomeTimeline() {
        TagSubscribeActivity a = firstRun();
        ViewGroup tags = a.findViewById(R.id.flowlayout);
        // One FlowLayout child per tag, so 14 must match the number of tags the running server
        // returns.
        assertEquals(14, tags.getChildCount());
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Each child is a container whose first child is the label; the click goes to the
            // container, not to the label.
            TextView chip = (TextView) ((ViewGroup) tags.getChildAt(i)).getChildAt(0);
            if (chip.getText().toString().equals("Little Lanterns")) tags.getChildAt(i).performClick();
        }
        a.findViewById(R.id.btn_first_subcribe).performClick();
        assertGoesToMain(a);
        // Only the one clicked chip was picked, so the cache holds exactly its entry, "205".
        assertEquals("205", TagCache.getInstance().getAll());

        // With the done flag now set, a fresh MainActivity stays and shows its home fragment
        // instead of handing over.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FavoriteFragment).findFirst().get().getView();
        // Videos arrive asynchronously, so the test polls until any text containing " - " is on
        // screen.
        await(() -> firstTitle(home) != null);
        // Sent as log-ilabs, the pick puts its videos first; the first request then wipes it.
        assertTrue(firstTitle(home), firstTitle(home).startsWith("Little Lanterns"));
        assertEquals("", TagCache.getInstance().getAll());
    }

    @Test
    public void backSkipsToMain() {
        TagSubscribeActivity a = firstRun();
        // Back with nothing picked still completes the onboarding but leaves the cache empty.
        a.onBackPressed();
        assertGoesToMain(a);
        assertEquals("", TagCache.getInstance().getAll());
    }

    @Test
    public void noTagsGoStraightToMain() throws Exception {
        // A copy of the stub data whose tags.json is an empty array; the other four files are
        // copied so the rest of the app still gets answers.
        Path data = Files.createTempDirectory("stubdata");
        for (String f : new String[]{"comments.json", "config.json", "users.json", "videos.json"}) {
            Files.copy(Paths.get("stubs/data", f), data.resolve(f));
        }
        Files.write(data.resolve("tags.json"), "[]".getBytes(StandardCharsets.UTF_8));
        restartStub(data.toString());
        try {
            // A new process: the loader holds nothing until the app's start fetches the tags.
            Field instance = TagLoader.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // getDeclaredField with setAccessible reaches the field whatever its visibility, and
            // the null target works because the field is static.
            instance.set(null, null);
            TagLoader.getInstance().fetchTags();
            // With zero tags, the handover still happens and the onboarding closes itself at once.
            assertGoesToMain(firstRun());
            // Already waiting on the screen, the empty answer still ends the wait.
            instance.set(null, null);
            // This time the activity exists before fetchTags runs, so it is already waiting when
            // the empty reply arrives; it is built without an intent.
            TagSubscribeActivity waiting = Robolectric.buildActivity(TagSubscribeActivity.class).setup().get();
            TagLoader.getInstance().fetchTags();
            await(waiting::isFinishing);
            assertGoesToMain(waiting);
        } finally {
            // Runs even when an assertion fails, clearing the property so later tests get the
            // default data again.
            restartStub(null);
        }
    }

    @Test
    public void rightAlignedRowsEndAtTheRightPadding() {
        // Worked numbers: width 300 exactly and right padding 20, so a right-aligned row ends at
        // 300 - 20 = 280 whatever the left padding of 10; the 100-wide child spans 180 to 280.
        FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.gravity, "right").build());
        flow.setPadding(10, 0, 20, 0);
        flow.addView(new View(RuntimeEnvironment.getApplication()), new ViewGroup.MarginLayoutParams(100, 40));
        // An UNSPECIFIED height lets the layout choose its own height, which layout then uses as
        // the bottom.
        flow.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 300, flow.getMeasuredHeight());
        assertEquals(280, flow.getChildAt(0).getRight());
    }

    /**
     * Replaces the stub field from AppTestBase, so later tests talk to the new server; the
     * property is set or cleared before StubServer.start so the new server sees it.
     */
    private static void restartStub(String data) throws IOException {
        stub.stop();
        if (data != null) System.setProperty("stub.data", data);
        else System.clearProperty("stub.data");
        stub = StubServer.start();
    }
}
