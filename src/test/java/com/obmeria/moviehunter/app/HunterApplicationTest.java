/*
 * Checks the app's start as a user would see it: the launcher activity, found through the
 * manifest, either forwards a first run to tag onboarding or, once onboarding is done, shows the
 * main list itself. It also checks that the remote configs requested at start are applied, and
 * that number formatting follows the locale it is given. Each test begins with onboarding marked
 * as not done.
 */
package com.obmeria.moviehunter.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.format.formatter.FormatRequest;
import com.obmeria.moviehunter.common.format.formatter.NumberFormatter;
import com.obmeria.moviehunter.config.AppConfig;
import com.obmeria.moviehunter.config.TimelineConfig;
import com.obmeria.moviehunter.testing.AppTestBase;
import com.obmeria.moviehunter.ui.main.MainActivity;
import com.obmeria.moviehunter.ui.tagsubscribe.TagSubscribeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start through the manifest: first screen choice and the remote configs. */
public class HunterApplicationTest extends AppTestBase {

    /** Starts the manifest's launcher activity, as the home screen does. */
    private static Activity launch() throws Exception {
        // Limiting the query to this package keeps other apps' launcher entries out of the result.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first launcher match is taken, so the manifest is expected to declare a single
        // launcher activity.
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, PackageManager.MATCH_ALL).get(0).activityInfo.name;
        // setup drives the activity through create, start and resume, as a real launch would.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();
    }

    @Before
    public void firstRun() {
        // Every test starts as a first run; the second test sets the flag back to done itself.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setTagSubscribeDone(false);
    }

    @Test
    public void firstRunWithTagsOpensOnboardingWithTheServersTags() throws Exception {
        // The launcher does not show onboarding itself: it starts the next activity, whose intent
        // is read here.
        Intent next = shadowOf(launch()).getNextStartedActivity();
        assertEquals(TagSubscribeActivity.class.getName(), next.getComponent().getClassName());
        // Built from that intent so onboarding sees the extras the launcher gave it.
        Activity onboarding = Robolectric.buildActivity(TagSubscribeActivity.class, next).setup().get();
        ViewGroup flow = onboarding.findViewById(R.id.flowlayout);
        // Tags are filled in after the server's answer arrives, so the flow layout starts empty.
        await(() -> flow.getChildCount() > 0);
        // Each tag is a group whose first child is its label.
        TextView first = (TextView) ((ViewGroup) flow.getChildAt(0)).getChildAt(0);
        assertEquals("Action", first.getText().toString());
        assertTrue(stub.requests().contains("GET api.filmapp.example /Video/Choose"));
    }

    @Test
    public void doneOnboardingOpensMainWithTheHomeList() throws Exception {
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setTagSubscribeDone(true);
        Activity main = launch();
        assertTrue(main instanceof MainActivity);
        // No started activity means the launcher stayed on as the main screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        await(() -> main.findViewById(R.id.swipe_content) != null);
        RecyclerView list = main.findViewById(R.id.swipe_content);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void remoteConfigsAreFetchedAtStartAndUsed() {
        // Both configs must arrive, carrying the values the stub's responses hold.
        await(() -> "tl-20261201".equals(TimelineConfig.getFingerprintSection().getFingerprint())
                && AppConfig.getPlayerConfig().getPlayer() == 1);
        assertTrue(stub.requests().contains("GET api.filmapp.example /Video/Info"));
        assertTrue(stub.requests().contains("GET api.appserver.example /Video/Config"));
    }

    @Test
    public void numbersFormatInTheirOwnLocale() {
        NumberFormatter numbers = new NumberFormatter();
        FormatRequest request = new FormatRequest();
        request.value = 1234.5;
        // The same 1234.5 uses a comma for thousands and a point for decimals in the US, and the
        // reverse in Germany.
        assertEquals("1,234.5", numbers.format(Locale.US, request));
        assertEquals("1.234,5", numbers.format(Locale.GERMANY, request));
    }
}
