/*
 * Checks which PlayerEngine PlayerFactory.createPlayer builds for a PlayInfo's source and YouTube
 * strategy, using a plain Activity under Robolectric. create fills a PlayInfo with a fixed URL and
 * the given values and passes 0 as the factory's second argument. The test walks strategies 2, 1
 * and 0, adds the YouTube package through the shadow package manager, then turns on
 * AppConfig.DEBUG so the strategy saved in PlayerConfig is used; tearDown resets DEBUG because it
 * is a static flag.
 */
package com.obmeria.playerlibrary;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;

import com.obmeria.playerlibrary.debug.PlayerConfig;
import com.obmeria.playerlibrary.ijkplayer.IjkPlayerView;
import com.obmeria.playerlibrary.youtube.YouTubePlayerStub;
import com.taldatec.common.app.AppContext;
import com.taldatec.common.util.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerFactoryTest {

    /**
     * Field initializers run for each test instance, so every test gets a new activity and
     * factory.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final PlayerFactory factory = new PlayerFactory();

    @After
    public void tearDown() {
        // DEBUG is static, so leaving it true would change which strategy later tests see.
        AppConfig.DEBUG = false;
    }

    private PlayerEngine create(PlayInfo.PlayerSource source, int youtubeStrategy) {
        PlayInfo playInfo = new PlayInfo();
        playInfo.playerSource = source;
        playInfo.url = "http://video.example/1";
        playInfo.youtubeStrategy = youtubeStrategy;
        return factory.createPlayer(activity, 0, playInfo);
    }

    @Test
    public void enginePerSourceAndStrategy() {
        // GENERAL gets IjkPlayerView even with strategy 2, while YOUTUBE with 2 gets the YouTube
        // stub and with 1 gets IjkPlayerView.
        assertTrue(create(PlayInfo.PlayerSource.GENERAL, 2) instanceof IjkPlayerView);
        assertTrue(create(PlayInfo.PlayerSource.YOUTUBE, 2) instanceof YouTubePlayerStub);
        assertTrue(create(PlayInfo.PlayerSource.YOUTUBE, 1) instanceof IjkPlayerView);
        // Auto: the YouTube app only when it is installed.
        assertTrue(create(PlayInfo.PlayerSource.YOUTUBE, 0) instanceof IjkPlayerView);
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        youtube.versionName = "12.0";
        // After this the package manager reports the YouTube app as installed, which flips
        // strategy 0 to the YouTube stub.
        shadowOf(activity.getPackageManager()).installPackage(youtube);
        assertTrue(create(PlayInfo.PlayerSource.YOUTUBE, 0) instanceof YouTubePlayerStub);

        // Debug builds take the strategy picked on the debug screen.
        AppConfig.DEBUG = true;
        AppContext.set(RuntimeEnvironment.getApplication());
        PlayerConfig.setYoutubeStrategy(PlayerConfig.STRATEGIES[2]);
        // With DEBUG on, STRATEGIES[2] gives IjkPlayerView for strategy 0 even though the app is
        // installed, so the debug choice wins.
        assertTrue(create(PlayInfo.PlayerSource.YOUTUBE, 0) instanceof IjkPlayerView);
        shadowOf(activity.getPackageManager()).deletePackage("com.google.android.youtube");
        PlayerConfig.setYoutubeStrategy(PlayerConfig.STRATEGIES[3]);
        // The app is removed and STRATEGIES[3] still gives the YouTube stub for PlayInfo strategy
        // 1, overriding both the PlayInfo value and the install check.
        assertTrue(create(PlayInfo.PlayerSource.YOUTUBE, 1) instanceof YouTubePlayerStub);
    }
}
