/*
 * Checks which settings rows appear when logged out and when logged in, what each row opens, cache
 * clearing and logout. The login helper is static and public so that other screen tests can reuse
 * it. The rows and row helpers read only children the RecyclerView has laid out, by their title
 * view. Each test builds a second SettingActivity after changing state, because the rows and the
 * cache size are computed when the screen is set up.
 */
package com.obmeria.moviehunter.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.ui.setting.about.AboutActivity;
import com.obmeria.moviehunter.ui.setting.profile.modify.ProfileModifyActivity;
import com.obmeria.moviehunter.common.format.FileSizes;
import com.obmeria.moviehunter.share.SocialManager;
import com.obmeria.moviehunter.testing.AppTestBase;
import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings rows by login state and the screens they open, clearing the cache, logging out. */
public class SettingTest extends AppTestBase {

    /** Logs in to Facebook and our server through the app's SocialManager on the given screen. */
    public static void login(FragmentActivity activity) {
        // Logging out first means every call starts from the visitor state.
        SocialManager.logout();
        SocialManager manager = new SocialManager(activity.getSupportFragmentManager(), new com.taldatec.common.release.ReleaseManager());
        ShadowLooper.idleMainLooper();
        // The listener ignores its callbacks; the helper finds out that login succeeded by polling
        // isLoggedIn.
        manager.login(4, new OnLoginCompleteListener() {
            @Override
            public void onLoginSuccess(int id) {
            }

            @Override
            public void onError(int id, String requestID, String message, Object data) {
            }
        }, true);
        await(SocialManager::isLoggedIn);
    }

    /**
     * Collects titles only from laid-out children; children without a title view are skipped.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.setting_main_title);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    /**
     * Fails with the list of titles found, so a missing row shows what was there instead.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(R.id.setting_main_title);
            if (view != null && title.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(title + " not in " + rows(list));
    }

    @Test
    public void loggedOutRowsShowTheCacheSizeAndClearIt() throws Exception {
        // Logging out selects the five-row layout.
        SocialManager.logout();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // 4096 bytes are written into the cache folder so that the size shown cannot be zero.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(), "cached.bin"))) {
            out.write(new byte[4096]);
        }
        // A fresh screen is built so that its size calculation includes the new file.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.setting_recycler_view);
        await(() -> list.getChildCount() > 0);
        assertEquals("[Report a problem, Suggestions, About, Clear cache, Debug]", rows(list).toString());
        TextView size = row(list, "Clear cache").findViewById(R.id.setting_right_title);
        // The whole folder is summed recursively; other files may exist, so only a lower bound of
        // 4096 is checked.
        long before = dirSize(activity.getCacheDir());
        assertTrue(before >= 4096);
        // The label is filled in asynchronously with the same formatter, so the text is awaited.
        await(() -> FileSizes.formatFileSize(before).contentEquals(size.getText()));

        row(list, "Clear cache").performClick();
        // Clearing asks for confirmation first.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        // The row is looked up again because the list may rebind its children after clearing.
        await(() -> FileSizes.formatFileSize(0).contentEquals(((TextView) row(list, "Clear cache")
                .findViewById(R.id.setting_right_title)).getText()));
        assertFalse(new File(activity.getCacheDir(), "cached.bin").exists());
    }

    @Test
    public void loggedInRowsAndLogout() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Logs in on one screen, then builds a fresh one that reads the logged-in state.
        login(activity);
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.setting_recycler_view);
        await(() -> list.getChildCount() > 0);
        assertEquals("[Edit profile, Report a problem, Suggestions, About, Clear cache, Log out, Debug]", rows(list).toString());

        // Each row opens its screen; an edit's result is handed on to the caller.
        row(list, "Edit profile").performClick();
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ProfileModifyActivity.class.getName(), edit.getComponent().getClassName());
        // A result from the edit screen is passed on as the settings screen's own result, with
        // modify set.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("modify", true));
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("modify", false));
        // Clears the started activities so each following read returns the intent of the row just
        // tapped.
        shadowOf(activity).clearNextStartedActivities();
        row(list, "Report a problem").performClick();
        // Both report rows open a screen that differs only by its type extra, 213 here and 214 for
        // suggestions.
        assertEquals(213, shadowOf(activity).getNextStartedActivity().getIntExtra("type", 0));
        row(list, "Suggestions").performClick();
        assertEquals(214, shadowOf(activity).getNextStartedActivity().getIntExtra("type", 0));
        row(list, "About").performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        row(list, "Debug").performClick();
        assertEquals(DebugActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        row(list, "Log out").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(SocialManager.isLoggedIn());
        // After logout the adapter drops back to the five logged-out rows.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The caller learns of the logout through the result OK and the logout extra.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("logout", false));
    }

    @Test
    public void clearingWithoutACacheFolderDeletesNothing() {
        // As for an external cache while the storage is not mounted.
        assertFalse(new SettingCacheManager(RuntimeEnvironment.getApplication(), null).deleteDir(null));
    }

    /**
     * A file counts its length and a folder counts 0 plus its children. listFiles returns null for
     * a plain file, which ends the recursion.
     */
    private static long dirSize(File file) {
        long size = file.isFile() ? file.length() : 0;
        File[] children = file.listFiles();
        if (children != null) for (File child : children) size += dirSize(child);
        return size;
    }
}
