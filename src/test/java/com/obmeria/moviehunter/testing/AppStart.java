/*
 * Starts the app's launcher activity, found through the package manager and not named in code,
 * against the stub server. If that activity starts another, the next one is built and becomes the
 * screen captured. It then runs the main looper for a while so network answers land, and draws the
 * decor view into a PNG. Last, it writes the activity's class name and every visible non-empty
 * text, depth first, to a text file.
 */
package com.obmeria.moviehunter.testing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The README's start command, kept out of the test run: starts the app's launcher activity
 * against the stub server and writes a picture of its window and the texts shown to target/start/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Limited to the app's own package, so only its launcher activity can match.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, PackageManager.MATCH_ALL).get(0);
        // The first resolved activity is taken, so the launcher's class name comes from the
        // manifest.
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // A first run may hand over to the next screen; the screen shown last is the one written.
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        // Only the first started activity is followed; a second handover would not be captured.
        if (next != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        // 150 rounds of an idle followed by a 20 ms sleep give background requests about three
        // seconds of wall time, and their callbacks run on the main looper.
        for (int i = 0; i < 150; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        File dir = new File("target/start");
        dir.mkdirs();
        View root = activity.getWindow().getDecorView();
        // A window that was never laid out has zero width or height, and createBitmap rejects
        // zero, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter texts = new PrintWriter(new File(dir, "texts.txt"), "UTF-8")) {
            // The first line names the activity, so the output shows which screen was captured.
            texts.println(activity.getClass().getName());
            writeTexts(root, texts);
        }
    }

    /**
     * Walks the tree in pre-order and prints each TextView's non-empty text. A view that is not
     * VISIBLE ends the walk below it, so texts inside hidden or gone groups are never printed.
     */
    private static void writeTexts(View view, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                writeTexts(group.getChildAt(i), out);
            }
        }
    }
}
