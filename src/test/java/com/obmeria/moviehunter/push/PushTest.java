/*
 * Drives push handling end to end. Messages go in through the push library's sendMessage, the
 * service that the receiver starts is run by hand, and the results are read from the notification
 * manager, the stored push preferences and the statistics records. The tests cover registration
 * and tag binding, notifications that open a video detail, holding messages while the screen is
 * off, dropping expired or wrong-network messages, logging dismissals, and deleting stored tags.
 * One PushHandlerService instance is created on first use and takes every later command, so it
 * keeps its state between the messages of one test.
 */
package com.obmeria.moviehunter.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import com.baidu.android.pushservice.PushManager;
import com.obmeria.moviehunter.push.tags.PushTagManager;
import com.obmeria.moviehunter.service.MainService;
import com.obmeria.moviehunter.testing.AppTestBase;
import com.obmeria.moviehunter.ui.detail.VideoDetailActivity;
import com.taldatec.common.util.NetworkUtils;
import com.taldatec.statistic.StatCore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created by handle on first use and kept for the rest of the test.
     */
    private ServiceController<PushHandlerService> service;

    @Test
    public void registrationBindsKeepsTagsAndPostsUserInfoOnce() throws Exception {
        // Creating MainService starts the push registration whose results are awaited below.
        Robolectric.buildService(MainService.class).create();
        PushPrefs prefs = PushPrefs.getInstance(app);
        // Both the user info post and the bind must have finished before the stored values are
        // read.
        await(() -> prefs.hasPostPushInfo() && !prefs.getBindPushApiCty().isEmpty());
        assertEquals("stub-user", prefs.getBindPushUserId());
        // The version tag is "version_" followed by the app version.
        assertEquals("version_" + NetworkUtils.getAppVersion(app), prefs.getBindPushTagVer());
        assertEquals("channel_official", prefs.getBindPushTagChn());
        // After a statistics report MainService syncs the tags: the tag host's tags are set too.
        PushRegistrar.getInstance(app).syncTags(false);
        await(() -> prefs.getExtPushTags().contains("us_trailers") && prefs.getExtPushTags().contains("movie_news"));
        // A later start finds everything bound and posted.
        Thread again = new Thread(() -> PushRegistrar.getInstance(app).registerPushInBackground());
        // join makes the second registration finish before the checks run.
        again.start();
        again.join();
        await(() -> true);
        assertTrue(prefs.hasPostPushInfo());
        // Still one post: the second registration found the info already posted and did not send
        // it again.
        assertEquals(1, stub.records("pushUser").size());
        Map<String, Object> posted = stub.records("pushUser").get(0);
        assertEquals("stub-user", posted.get("user_id"));
        // The posted tags map carries the channel tag as it was bound.
        assertEquals("channel_official", ((Map<?, ?>) posted.get("tags")).get("channel"));
    }

    @Test
    public void videoMessageBecomesNotificationThatOpensTheDetail() throws Exception {
        // Type 2, with a video_id in the content.
        handle(push(2, 11, "\"video_id\":\"v42\"", ""));
        Notification n = awaitNotification();
        // The saved intent is what the notification opens when it is tapped.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(VideoDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("v42", open.getStringExtra("video_id"));
    }

    @Test
    public void messageWaitsWhileTheScreenIsOff() throws Exception {
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // The screen is marked off before the message arrives.
        shadowOf(pm).setIsInteractive(false);
        // With lazyTime 0 and the screen off, the message is held rather than shown.
        handle(push(2, 12, "\"video_id\":\"v7\"", ",\"lazyTime\":0"));
        // the queue watches the screen while it holds a message
        await(() -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getIntentFilter().hasAction(Intent.ACTION_SCREEN_ON)));
        // Nothing is shown while the screen is off.
        assertEquals(0, notifications().size());
        shadowOf(pm).setIsInteractive(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // the queue hands the message back to the service
        handle(null);
        assertEquals("v7", shadowOf(awaitNotification().contentIntent).getSavedIntent().getStringExtra("video_id"));
    }

    @Test
    public void expiredOrWrongNetworkMessageIsDropped() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is a connected mobile one; the netType lists below are matched
        // against it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED));
        // Message 21 carries an expiresTime of 1000 and is expected to be dropped.
        handle(push(3, 21, "", ",\"expiresTime\":1000"));
        handle(push(3, 22, "", ",\"netType\":[1]"));
        handle(push(3, 23, "", ",\"netType\":[4]"));
        // Waits for message 23's notification, the only one expected to show.
        awaitNotification();
        String events = flushedEvents();
        // flushedEvents returns every stat record so far, so the absent events were never logged
        // at all.
        assertTrue(events.contains("notif_push_show_23"));
        assertFalse(events.contains("notif_push_show_21"));
        assertFalse(events.contains("notif_push_show_22"));
    }

    @Test
    public void dismissLogsItsStatistic() throws Exception {
        handle(push(1, 31, "\"label_id\":\"5\"", ""));
        // Sending the delete intent acts like the user swiping the notification away.
        awaitNotification().deleteIntent.send();
        await(() -> true);
        assertTrue(flushedEvents().contains("notif_push_del_31"));
    }

    @Test
    public void droppedPushLeavesTheShownNotificationsVideo() throws Exception {
        handle(push(2, 41, "\"video_id\":\"v1\"", ""));
        PendingIntent open = awaitNotification().contentIntent;
        // without content the push is dropped; the label push after it shows once it is handled
        handle("{\"msgType\":2,\"msgId\":42,\"interval\":0,\"msgContent\":{\"title\":\"New\",\"video_id\":\"v2\"}}");
        // The label push replaces the shown notification once it is handled.
        handle(push(1, 43, "\"label_id\":\"5\"", ""));
        // Waits until the shown notification's open intent is no longer the first one.
        await(() -> notifications().getAllNotifications().get(0).contentIntent != open);
        // The first intent still opens v1: the dropped message left it untouched.
        assertEquals("v1", shadowOf(open).getSavedIntent().getStringExtra("video_id"));
    }

    @Test
    public void tagKeptBeforeARestartIsDeletedWhenItsKeyIsDropped() {
        // Stored beforehand, as if kept from before a restart.
        PushPrefs.getInstance(app).setExtPushTags("movie_news");
        new PushTagManager(app).syncTags(Collections.singletonList("movie_"));
        // The deletion goes out as a broadcast whose "method" extra names it and whose "tags"
        // extra lists the tags to delete.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "method_del_tags".equals(i.getStringExtra("method"))
                && i.getStringArrayListExtra("tags").contains("movie_news")));
    }

    /**
     * Builds a message: push(2, 41, "\"video_id\":\"v1\"", "") gives
     * {"msgType":2,"msgId":41,"interval":0,"msgContent":{"title":"New","content":"Watch
     * now","video_id":"v1"}}. Extra top-level fields such as ",\"lazyTime\":0" go right after
     * interval.
     */
    private static String push(int type, int id, String content, String fields) {
        return "{\"msgType\":" + type + ",\"msgId\":" + id + ",\"interval\":0" + fields + ",\"msgContent\":{"
                + "\"title\":\"New\",\"content\":\"Watch now\""
                + (content.isEmpty() ? "" : "," + content) + "}}";
    }

    /** Sends the message as the push service does, then runs the service the receiver started. */
    private void handle(String message) {
        // A null message only runs a service that is already started, such as the one queued after
        // the screen-on broadcast.
        if (message != null) {
            PushManager.sendMessage(app, null, message);
        }
        // A one-slot array lets the lambda pass the intent it took out to this method.
        Intent[] started = new Intent[1];
        // Each poll takes the next started service, so any other service started earlier is passed
        // over and discarded.
        await(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && started[0].getComponent().getClassName().equals(PushHandlerService.class.getName()));
        if (service == null) {
            service = Robolectric.buildService(PushHandlerService.class).create();
        }
        // Runs the command on the one service instance kept across calls.
        service.withIntent(started[0]).startCommand(0, 1);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Building the first notification can take long on a busy machine. */
    private Notification awaitNotification() {
        // Tries up to five waits and swallows each timeout; if still nothing is shown, get(0)
        // below fails.
        for (int i = 0; i < 5 && notifications().size() == 0; i++) {
            try {
                await(() -> notifications().size() > 0);
            } catch (AssertionError slow) {
                // waits once more
            }
        }
        return notifications().getAllNotifications().get(0);
    }

    private String flushedEvents() {
        // Counted first so that the wait below sees the record the flush adds and not an old one.
        int before = stub.records("stat").size();
        StatCore.flush();
        await(() -> stub.records("stat").size() > before);
        // All records, old and new, as one string.
        return stub.records("stat").toString();
    }
}
