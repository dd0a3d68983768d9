/*
 * Checks that a share nobody answers fails through its timeout, and that an answer after it
 * reaches the listener no more. The Twitter button is clicked with no active network, so the share
 * cannot finish on its own and only the main looper's clock ends it. The listener appends each
 * outcome to results, and the test reads that list before and after the clock moves.
 */
package com.obmeria.moviehunter.share;

import android.content.Context;
import android.net.ConnectivityManager;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.testing.AppTestBase;
import com.obmeria.moviehunter.ui.setting.SettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A share's timeout, after which a late answer is ignored. */
public class ShareTest extends AppTestBase {

    @Test
    public void unansweredTweetTimesOutAndALateAnswerIsIgnored() throws Exception {
        List<String> results = new ArrayList<>();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With no active network the Twitter share gets no answer, which leaves only the timeout
        // to end it.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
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
        controller.setShareInfo(ShareInfo.fromJson(new JSONObject().put("desc", "A night at the harbor")
                .put("linkUrl", "http://h5.videoapp.example/public/page/videoapp/video.html?id=v01")));
        // Runs the messages the activity and controller have posted before the share dialog opens.
        ShadowLooper.idleMainLooper();
        controller.share();
        ShadowDialog.getLatestDialog().findViewById(R.id.twitter_btn).performClick();
        ShadowLooper.idleMainLooper();
        // Pending messages have run but no clock time has passed, so the timeout has not fired and
        // nothing was reported.
        assertTrue(results.isEmpty());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // Thirty seconds of main looper clock fire the timeout once, giving share type 1 and the
        // message "Share Timeout!".
        assertEquals("[failed 1 Share Timeout!]", results.toString());
        ((AbstractShare) ShareManager.getInstance().findShareByType(ShareUtils.SHR_TWITTER)).onPostSuccessfully(1);
        // The late success from the Twitter share object adds no second entry to the list.
        assertEquals(1, results.size());
    }
}
