/*
 * Checks the About screen and the debug screen. On About, a version is shown, and the intent
 * started by the privacy row is fed into WebViewActivity to see what it loads. On the debug
 * screen, choices are made through ShadowAlertDialog's latest dialog, so each read must follow
 * directly after the click that opened that dialog. The test sets a custom API domain and proves a
 * login goes to it, switches back to the first environment, picks a player strategy, then sets and
 * clears a timeline fingerprint. These settings live in static config and prefs, which is why the
 * environment is put back to the first entry before the test ends.
 */
package com.obmeria.moviehunter.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.config.TimelineConfig;
import com.obmeria.moviehunter.app.AppPrefs;
import com.obmeria.moviehunter.app.BuildVariant;
import com.obmeria.moviehunter.common.config.ServerConfig;
import com.obmeria.moviehunter.testing.AppTestBase;
import com.obmeria.moviehunter.ui.setting.about.AboutActivity;
import com.obmeria.moviehunter.ui.setting.about.WebViewActivity;
import com.obmeria.playerlibrary.debug.PlayerConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about and web pages; the debug screen. */
public class AboutDebugTest extends AppTestBase {

    @Test
    public void aboutOpensThePolicyPage() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().length() > 0);
        about.findViewById(R.id.about_privacy_policy).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        // The intent the About screen started is used to build a real WebViewActivity.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView view = web.findViewById(R.id.webView);
        assertEquals("http://h5.videoapp.example/public/page/videoapp/policy.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void debugSwitchesTheServerStrategyAndFingerprint() {
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        assertTrue(((TextView) debug.findViewById(R.id.debug_app_info)).getText().toString().contains("VersionName: "));
        Button environment = debug.findViewById(R.id.debug_switch_environment);
        environment.performClick();
        // List position 4 opens the custom-domain dialog; null is passed because no row view is
        // needed.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 4, 4);
        AlertDialog custom = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's content view is the EditText itself, prefilled with the current API base.
        EditText domain = (EditText) shadowOf(custom).getView();
        assertEquals("http://api.filmapp.example", domain.getText().toString());
        domain.setText("http://api.appserver.example");
        custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted work so the button label and the config are updated before they are checked.
        ShadowLooper.idleMainLooper();
        assertEquals("Custom", environment.getText().toString());
        assertEquals("http://api.appserver.example", ServerConfig.defaultApiBaseUrl);
        assertEquals("http://api.appserver.example", AppPrefs.getInstance(debug).getCustomDomainName());
        SettingTest.login(debug);
        // The login's request line shows the new host, so network calls follow the switched base
        // URL.
        assertTrue(stub.requests().contains("POST api.appserver.example /Video/Login"));

        environment.performClick();
        // Entry 0 returns both the API base and the build variant name to release.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        assertEquals("http://api.filmapp.example", ServerConfig.defaultApiBaseUrl);
        assertEquals("Release", BuildVariant.getVariantName());

        debug.findViewById(R.id.debug_youtube_strategy).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        // Picking list row 1 sets strategy index 1.
        assertEquals(1, PlayerConfig.getStrategyIndex());

        ((EditText) debug.findViewById(R.id.debug_timeline_fingerprint_input)).setText("fp-debug");
        debug.findViewById(R.id.debug_timeline_fingerprint_ok).performClick();
        assertEquals("fp-debug", TimelineConfig.getFingerprintSection().getFingerprint());
        debug.findViewById(R.id.debug_timeline_fingerprint_clear).performClick();
        // Cleared, the server's fingerprint is back.
        await(() -> "tl-20261201".equals(TimelineConfig.getFingerprintSection().getFingerprint()));
    }
}
