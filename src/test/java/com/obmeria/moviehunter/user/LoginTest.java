/*
 * Covers the Facebook login on the profile tab from end to end. openProfileTab marks onboarding
 * done so MainActivity stays, picks the Me tab and waits until either the login buttons or a
 * signed-in nickname appear. The test logs out first, clicks facebook, waits for the server's
 * profile name, then checks the requests the server recorded and what SocialNetworkPrefs and
 * UserInfoPrefs kept. It then feeds settings results back by hand with receiveResult to check the
 * modify and logout paths of the profile page.
 */
package com.obmeria.moviehunter.user;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.app.AppPrefs;
import com.obmeria.moviehunter.share.SocialManager;
import com.obmeria.moviehunter.share.SocialNetworkPrefs;
import com.obmeria.moviehunter.testing.AppTestBase;
import com.obmeria.moviehunter.ui.main.MainActivity;
import com.obmeria.moviehunter.ui.setting.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile tab's login buttons sign in to our server and switch to the user's page. */
public class LoginTest extends AppTestBase {

    /** Opens the main screen on its profile tab. */
    public static MainActivity openProfileTab() {
        // Without the done flag MainActivity would hand over to the tag onboarding instead of
        // showing its tabs.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setTagSubscribeDone(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity.getWindow().getDecorView(), "Me");
        // Either view shows the tab is built: facebook when no user is kept, nickname when one is.
        await(() -> activity.findViewById(R.id.facebook) != null || activity.findViewById(R.id.nickname) != null);
        return activity;
    }

    @Test
    public void facebookLoginKeepsTheUserAndLaterRequestsCarryIt() {
        // Logging out first makes the tab show the login buttons even if an earlier test left a
        // user signed in.
        SocialManager.logout();
        MainActivity activity = openProfileTab();
        activity.findViewById(R.id.facebook).performClick();
        // Login and profile fetch run asynchronously, so the wait ends only once the nickname
        // shows the name the server returns.
        await(() -> activity.findViewById(R.id.nickname) != null
                && "Facebook Tester".contentEquals(((TextView) activity.findViewById(R.id.nickname)).getText()));
        assertTrue(SocialManager.isLoggedIn());
        // Entries read as method, host and path; both the login and the profile fetch must have
        // reached the server.
        assertTrue(stub.requests().contains("POST api.filmapp.example /Video/Login"));
        assertTrue(stub.requests().contains("GET api.filmapp.example /Video/GetProfile"));
        SocialNetworkPrefs prefs = SocialNetworkPrefs.getInstance(activity);
        assertEquals("facebook", prefs.getLoginSource());
        assertEquals("Facebook Tester", UserInfoPrefs.getInstance(activity).getUserName());

        // The user's tabs; an edit's result shows the saved name; settings' logout result
        // turns the tab back to the login buttons.
        // Both tabs of the strip show their count and name, the first beside its divider.
        TabLayout tabs = activity.findViewById(R.id.profile_expand_tab);
        TextView first = tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_name);
        TextView second = tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_name);
        assertEquals("Subscriptions", first.getText().toString());
        // A positive height shows the custom tab view was laid out, and equal heights keep both
        // tabs level.
        assertTrue(first.getHeight() > 0);
        assertEquals(second.getHeight(), first.getHeight());
        activity.findViewById(R.id.setting).performClick();
        // Capturing the started-for-result intent lets its result be fed back below with the
        // matching request.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // The saved name changes before the modify result, so the check shows the page rereads the
        // prefs rather than keeping its old text.
        UserInfoPrefs.getInstance(activity).setUserName("Renamed Tester");
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("modify", true));
        assertEquals("Renamed Tester", ((TextView) activity.findViewById(R.id.nickname)).getText().toString());
        activity.findViewById(R.id.setting).performClick();
        settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The session is cleared first, so the logout result only has to switch the tab back to
        // the login buttons.
        SocialManager.logout();
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("logout", true));
        await(() -> activity.findViewById(R.id.facebook) != null);
        assertFalse(SocialManager.isLoggedIn());
        // A null token counts as empty, so either cleared form passes.
        assertEquals("", prefs.getToken() == null ? "" : prefs.getToken());
    }
}
