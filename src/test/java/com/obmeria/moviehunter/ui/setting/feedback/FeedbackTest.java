/*
 * Checks FeedbackActivity's validation and upload. The screen is opened with a type extra: 213 for
 * a problem report and 214 for a suggestion. The type helper fills the content and contact fields
 * and taps the submit text. Uploads appear as records under "feedback" on the stub. Each test
 * counts from the size of that shared list at its start, then checks that nothing or exactly one
 * new record arrived and what it holds.
 */
package com.obmeria.moviehunter.ui.setting.feedback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.testing.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback rules by type (content given and not over-long; contact for a problem report), the optional zipped image, the upload and its result. */
public class FeedbackTest extends AppTestBase {

    private FeedbackActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    private static void type(FeedbackActivity activity, String content, String contact) {
        ((EditText) activity.findViewById(R.id.content_edittext)).setText(content);
        ((EditText) activity.findViewById(R.id.email_edittext)).setText(contact);
        // One tap on the navigator's right text submits with whatever the fields now contain.
        activity.findViewById(R.id.navigator_right_text).performClick();
    }

    @Test
    public void problemNeedsContentAndContactThenUploadsWithImage() throws Exception {
        FeedbackActivity activity = open(213);
        int before = stub.records("feedback").size();
        // Content made only of spaces counts as empty.
        type(activity, "  ", "");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_error_tv).getVisibility());
        type(activity, "The player stops at 1:20", "");
        assertEquals(View.GONE, activity.findViewById(R.id.content_error_tv).getVisibility());
        // The content is now valid, but a problem report with no contact is rejected.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.email_error_tv).getVisibility());
        // One character over MAX_CONTENT_LENGTH is rejected even with a contact.
        type(activity, "x".repeat(FeedbackValidator.MAX_CONTENT_LENGTH + 1), "me@mail.example");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_error_tv).getVisibility());
        // None of the three invalid attempts reached the server.
        assertEquals(before, stub.records("feedback").size());

        File image = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 8 by 8 PNG is written so that the picked file can be read.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.btn_add_image).performClick();
        // -1 is Activity.RESULT_OK; the returned data points at the PNG file.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                -1, new Intent().setData(Uri.fromFile(image)));
        // The delete button shows only once an image is attached.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_delete_image).getVisibility());
        type(activity, "The player stops at 1:20", "me@mail.example");
        await(() -> stub.records("feedback").size() > before);
        Map<String, Object> sent = stub.records("feedback").get(before);
        assertEquals("The player stops at 1:20", sent.get("content"));
        assertEquals("me@mail.example", sent.get("contact"));
        assertEquals("213", sent.get("category"));
        // The image is uploaded zipped, so the attachment name ends in .zip.
        assertTrue(String.valueOf(sent.get("attachment")).endsWith(".zip"));
        // After a successful upload the screen closes itself.
        awaitWithClock(activity::isFinishing);
    }

    @Test
    public void suggestionGoesWithoutContact() {
        FeedbackActivity activity = open(214);
        int before = stub.records("feedback").size();
        type(activity, "More westerns please", "");
        await(() -> stub.records("feedback").size() > before);
        List<Map<String, Object>> records = stub.records("feedback");
        assertEquals("214", records.get(before).get("category"));
        // With no contact, an empty string is sent rather than the field being left out.
        assertEquals("", records.get(before).get("contact"));
    }

    @Test
    public void offlineSubmitSendsNothing() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, set before the screen opens.
        shadowOf(cm).setActiveNetworkInfo(null);
        FeedbackActivity activity = open(214);
        int before = stub.records("feedback").size();
        type(activity, "More westerns please", "");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After a second of looper time, submit is still enabled and nothing was sent, so the send
        // was refused before any upload.
        assertTrue(activity.findViewById(R.id.navigator_right_text).isClickable());
        assertEquals(before, stub.records("feedback").size());
    }

    @Test
    public void failedUploadLetsTheUserSendAgain() {
        FeedbackActivity activity = open(214);
        // Stopping the stub makes the upload fail.
        stub.stop();
        try {
            type(activity, "More westerns please", "");
            // Submit is disabled while the upload is in flight and enabled again once it fails.
            assertFalse(activity.findViewById(R.id.navigator_right_text).isClickable());
            await(() -> activity.findViewById(R.id.navigator_right_text).isClickable());
        } finally {
            // The stub is restarted in finally so later tests have a server even if an assert here
            // fails.
            stub = StubServer.start();
        }
        // On failure the screen stays open, so the user can send again.
        assertFalse(activity.isFinishing());
    }
}
