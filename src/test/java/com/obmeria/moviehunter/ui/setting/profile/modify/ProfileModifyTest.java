/*
 * Checks ProfileModifyActivity for a logged-in user. Nickname input is checked for allowed
 * characters and length before submit is enabled. The avatar comes from an album pick or a camera
 * shot, then goes through a crop intent and is uploaded. Intents and results pass through
 * ShadowActivity's started-activity queue, and the photo choice is a popup found through the
 * application shadow. Before each test, FileProvider's static root cache is cleared, because the
 * crop and camera URIs are FileProvider content URIs and each test has its own folders.
 */
package com.obmeria.moviehunter.ui.setting.profile.modify;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.testing.AppTestBase;
import com.obmeria.moviehunter.ui.setting.SettingTest;
import com.obmeria.moviehunter.user.UserInfoPrefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Nickname rules and update, avatar taken or picked, cropped and uploaded. */
public class ProfileModifyTest extends AppTestBase {

    /** FileProvider keeps the file roots it first found in a static cache; each test has its own folders. */
    @Before
    public void freshFileRoots() throws Exception {
        // sCache is a private static field, so it is reached by reflection and cleared.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Logs in on a throwaway instance, then builds a fresh screen that reads the logged-in
     * profile.
     */
    private ProfileModifyActivity open() {
        ProfileModifyActivity activity = Robolectric.buildActivity(ProfileModifyActivity.class).setup().get();
        SettingTest.login(activity);
        return Robolectric.buildActivity(ProfileModifyActivity.class).setup().get();
    }

    @Test
    public void nicknameRulesThenUpdate() {
        ProfileModifyActivity activity = open();
        activity.findViewById(R.id.nickname_rl).performClick();
        EditText edit = activity.findViewById(R.id.et_nickname);
        TextView tip = activity.findViewById(R.id.nickname_tip);
        TextView submit = activity.findViewById(R.id.navigator_right_text);
        // Submit stays disabled until a valid new name is entered.
        assertFalse(submit.isClickable());
        edit.setText("bad-name!");
        assertEquals(activity.getString(R.string.modify_nickname_valid), tip.getText().toString());
        assertFalse(submit.isClickable());
        // 26 letters, an underscore and 5 digits make 32 characters, which trips the length rule.
        edit.setText("abcdefghijklmnopqrstuvwxyz_12345");
        assertEquals(activity.getString(R.string.modify_nickname_length), tip.getText().toString());
        assertFalse(submit.isClickable());
        // Letters, a space, an underscore and a digit are all accepted.
        edit.setText("Harbor Fan_2");
        assertTrue(submit.isClickable());

        submit.performClick();
        // The name is stored in prefs only after the server answers, so the test waits for it.
        await(() -> "Harbor Fan_2".equals(UserInfoPrefs.getInstance(activity).getUserName()));
        assertEquals("Harbor Fan_2", ((TextView) activity.findViewById(R.id.tv_nickname)).getText().toString());
        // The result carries modify, which the settings screen passes on.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("modify", false));
    }

    @Test
    public void avatarFromAlbumIsCroppedAndUploaded() throws Exception {
        ProfileModifyActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.head_portrait_rl).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.select_alum).performClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // -1 is RESULT_OK, and a media content URI acts as the picked image.
        shadow.receiveResult(pick, -1, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop app writes its result through the content URI it was handed.
        Uri out = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // A content scheme means the output goes through FileProvider, which needs the fresh
        // roots.
        assertEquals("content", out.getScheme());
        try (OutputStream o = activity.getContentResolver().openOutputStream(out)) {
            // A short byte payload is written as the crop result.
            o.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        }
        shadow.receiveResult(crop, -1, new Intent());
        // After upload, the stored avatar is a server path under uploads/avatar ending in .jpg.
        await(() -> String.valueOf(UserInfoPrefs.getInstance(activity).getUserAvatar()).matches(".*/public/uploads/avatar/.*\\.jpg"));
        assertTrue(stub.requests().contains("POST api.filmapp.example /Video/UpdateProfile"));
    }

    @Test
    public void cameraShotIsCroppedFromTheAvatarFile() {
        ProfileModifyActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.head_portrait_rl).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.take_photo).performClick();
        Intent take = shadow.getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
        // The camera writes to this URI, so its result carries no data and null is passed.
        Uri shot = take.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        shadow.receiveResult(take, -1, null);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop reads the very same URI the camera wrote to.
        assertEquals(shot, crop.getData());
    }

    @Test
    public void backOnThePhotoChoiceUndimsTheScreen() {
        ProfileModifyActivity activity = open();
        activity.findViewById(R.id.head_portrait_rl).performClick();
        // Opening the photo choice dims the window to 0.7 alpha.
        assertEquals(0.7f, activity.getWindow().getAttributes().alpha, 0.01f);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView();
        // Key events reach the popup only once it is attached to a window.
        await(popup::isAttachedToWindow);
        // A full back press is a down followed by an up.
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // Dismissing the popup restores full alpha.
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0.01f);
    }
}
