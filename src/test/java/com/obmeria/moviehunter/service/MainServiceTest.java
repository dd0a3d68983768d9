/*
 * Checks that the application start launches MainService and that running it reports, flushes and
 * syncs through the stub server. One play click and one play error are recorded before the service
 * runs, so the alive report must carry that click and the flushed events must include the error.
 * Each await polls the stub's logs while the main looper runs, so the background posts have time
 * to arrive.
 */
package com.obmeria.moviehunter.service;

import android.content.Intent;

import com.obmeria.moviehunter.model.tag.VideoInfo;
import com.obmeria.moviehunter.stat.PlayEvents;
import com.obmeria.moviehunter.stat.PlayStatStore;
import com.obmeria.moviehunter.testing.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The service the application starts: statistics report and flush, push registration, tag sync. */
public class MainServiceTest extends AppTestBase {

    @Test
    public void startedServiceReportsFlushesRegistersPushAndSyncsTags() {
        // The intent is taken from the shadow, not built here, so the test fails if the
        // application's start stops queuing MainService.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
        VideoInfo video = new VideoInfo();
        video.videoId = "v01";
        // Recorded before the service starts, so the alive report holds exactly this one click:
        // "pl_clk=1, pl_clk_ids=[v01]".
        PlayStatStore.getInstance().recordClick(video);
        PlayEvents.trackError("v01", "timeout");

        // Start id 1 with no flags, delivered with the very intent the application queued.
        Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
        // The alive report carries the play counters; the recorded events are flushed.
        await(() -> stub.records("stat").toString().contains("type=alive")
                && stub.records("stat").toString().contains("pl_clk=1, pl_clk_ids=[v01]"));
        // The error tracked before the start reaches the stub as a play_error record.
        await(() -> stub.records("stat").toString().contains("play_error"));
        await(() -> stub.requests().contains("POST api.filmapp.example /VideoPush/PostUserInfo"));
        // After the report the external push tags are synced.
        await(() -> stub.requests().contains("GET push.international.baidu.com /push/getUserTag"));
    }
}
