package com.obmeria.moviehunter.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.testing.AppTestBase;
import com.obmeria.moviehunter.ui.setting.SettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20's back end: the share dialog's Facebook, Twitter and "more" shares and their results. */
public class ShareTest extends AppTestBase {
    private final List<String> results = new ArrayList<>();
    private SettingActivity activity;

    private void share(String desc, int button) throws Exception {
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SocialManager manager = new SocialManager(activity.getSupportFragmentManager(), activity.getPendingTasks());
        ShareDialogController controller = new ShareDialogController(activity, manager, new ShareListener() {
            @Override
            public void onShareSuccess(int type) {
                results.add("ok " + type);
            }

            @Override
            public void onShareFailed(int type, String error) {
                results.add("failed " + type + " " + error);
            }
        });
        controller.setShareInfo(ShareInfo.fromJson(new JSONObject().put("fbtext", "Watch this").put("desc", desc)
                .put("linkUrl", "http://h5.videoapp.example/public/page/videoapp/video.html?id=v01")));
        ShadowLooper.idleMainLooper();
        controller.share();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void facebookAndTwitterPostsReportSuccess() throws Exception {
        share("A night at the harbor", R.id.facebook_btn);
        share("A night at the harbor", R.id.twitter_btn);
        assertEquals("[ok 4, ok 1]", results.toString());
        assertEquals("Shared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedTweetReportsFailure() throws Exception {
        share(new String(new char[300]).replace('\0', 'x'), R.id.twitter_btn);
        assertEquals("[failed 1 Status is over 280 characters.]", results.toString());
        assertEquals("Share failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unansweredTweetTimesOutAndALateAnswerIsIgnored() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        share("A night at the harbor", R.id.twitter_btn);
        assertTrue(results.isEmpty());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("[failed 1 Share Timeout!]", results.toString());
        ((AbstractShare) ShareManager.getInstance().findShareByType(ShareUtils.SHR_TWITTER)).onPostSuccessfully(1);
        assertEquals(1, results.size());
    }

    @Test
    public void moreOpensTheChooserWithMessageAndLink() throws Exception {
        share("A night at the harbor", R.id.more_btn);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("A night at the harbor http://h5.videoapp.example/public/page/videoapp/video.html?id=v01",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
