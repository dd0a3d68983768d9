/*
 * Base for the app's Robolectric tests: the runner builds the real application from the manifest,
 * while one stub server per test class answers its network calls. The helpers locate a shown view
 * by its text, click it or its nearest clickable parent, and wait for a condition by running the
 * main looper between polls. The wall clock bounds each wait.
 */
package com.obmeria.moviehunter.testing;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app through its manifest (HunterApplication starts as written) against the stub
 * server, which is started before the application is created.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Shared by every test in a class and started before the application is created. A subclass
     * may replace it in its own class setup, and stopStub then stops whichever instance is
     * current.
     */
    protected static StubServer stub;

    @BeforeClass
    public static void startStub() {
        stub = StubServer.start();
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    /** The shown view whose text is the given one, or null. */
    public static View find(View view, String text) {
        // isShown needs the view and all its parents visible, and contentEquals needs the whole
        // text to match, not a part of it.
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the shown view with the given text, or its nearest parent that takes clicks. */
    public static void click(View root, String text) {
        View view = find(root, text);
        assertTrue(text + " is not shown", view != null);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /** Like await, while the clock moves on (delays and animations). */
    public static void awaitWithClock(Callable<Boolean> condition) {
        await(() -> {
            // Each poll first moves the main looper clock on by 100 ms, so posted delays and
            // animations advance even though the wall clock barely does.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void await(Callable<Boolean> condition) {
        // A wall-clock deadline: ten real seconds, whatever the looper's clock does.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                // The failed assertion is an Error, not an Exception, so the catch below lets it
                // through unwrapped.
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                // The sleep gives background threads time to post their answers to the main
                // looper.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception thrown by the condition itself, or an interrupted sleep, fails the test
            // as an assertion.
            throw new AssertionError(e);
        }
        // Runs what was posted in the same step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
