/*
 * Chooses and builds the playback engine for a container. An explicit player type forces a
 * particular engine, while type 0 routes by the play info's source. YouTube sources follow a
 * strategy that comes from the play info or a debug override, or that is decided by checking
 * whether the YouTube app is installed in a usable version and enabled. Only engines other than
 * EmptyPlayer receive the play info before being returned.
 */
package com.obmeria.playerlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.taldatec.common.app.PackageUtils;
import com.taldatec.common.util.AppConfig;
import com.taldatec.common.util.NetworkUtils;
import com.obmeria.playerlibrary.debug.PlayerConfig;
import com.obmeria.playerlibrary.ijkplayer.IjkPlayerView;
import com.obmeria.playerlibrary.youtube.YouTubePlayerStub;

public class PlayerFactory {
    /**
     * Values of the youtubeStrategy field: 0 decides at runtime, 1 uses IjkPlayerView, and 2 uses
     * the YouTube stub.
     */
    private static final int YOUTUBE_STRATEGY_UNKNOWN = 0;
    private static final int YOUTUBE_STRATEGY_IJK = 1;
    private static final int YOUTUBE_STRATEGY_DIRECT = 2;

    /**
     * playerType comes from the playerStub attribute. 0 picks by playInfo, 2 forces the YouTube
     * stub, 3 forces IjkPlayerView, anything else gives EmptyPlayer.
     */
    public PlayerEngine createPlayer(Activity activity, int playerType, PlayInfo playInfo) {
        PlayerEngine player;
        switch (playerType) {
            case 0:
                // setPlayInfo is applied inside createPlayerForInfo, so it is not repeated here.
                player = createPlayerForInfo(activity, playInfo);
                break;
            case 2:
                player = new YouTubePlayerStub(activity);
                player.setPlayInfo(playInfo);
                break;
            case 3:
                player = new IjkPlayerView(activity);
                player.setPlayInfo(playInfo);
                break;
            default:
                player = new EmptyPlayer(activity);
                break;
        }
        return player;
    }

    public PlayerEngine createPlayerForInfo(Activity activity, PlayInfo playInfo) {
        PlayerEngine player;
        // Without play info there is nothing to route on, so an EmptyPlayer is returned without
        // calling setPlayInfo.
        if (playInfo == null) {
            player = new EmptyPlayer(activity);
        } else {
            switch (playInfo.playerSource) {
                case YOUTUBE:
                    int youTubeStrategy = playInfo.youtubeStrategy;
                    // Debug builds may override the strategy.
                    if (AppConfig.DEBUG) {
                        // -1 means no override; any other value replaces the strategy from the
                        // play info.
                        if (PlayerConfig.getYoutubeStrategy() != -1) {
                            youTubeStrategy = PlayerConfig.getYoutubeStrategy();
                        }
                    }
                    // For example, strategy 0 with the app installed and enabled gives the stub,
                    // strategy 2 always gives the stub, and 1 or any unlisted value gives
                    // IjkPlayerView.
                    if (youTubeStrategy == YOUTUBE_STRATEGY_UNKNOWN) {
                        boolean directYouTube = canUseYoutubeDirect(activity, playInfo);
                        if (directYouTube) {
                            player = new YouTubePlayerStub(activity);
                        } else {
                            player = new IjkPlayerView(activity);
                        }
                    } else if (youTubeStrategy == YOUTUBE_STRATEGY_DIRECT) {
                        player = new YouTubePlayerStub(activity);
                    } else if (youTubeStrategy == YOUTUBE_STRATEGY_IJK) {
                        player = new IjkPlayerView(activity);
                    } else {
                        player = new IjkPlayerView(activity);
                    }
                    break;
                // Every non-YouTube source ends up on IjkPlayerView.
                case GOOGLE_DRIVER:
                    player = new IjkPlayerView(activity);
                    break;
                case GENERAL:
                    player = new IjkPlayerView(activity);
                    break;
                default:
                    player = new IjkPlayerView(activity);
                    break;
            }
            player.setPlayInfo(playInfo);
        }

        return player;
    }

    public boolean isYoutubeInstalled(Context context) {
        PackageInfo packageInfo = PackageUtils.getPackageInfo(context, "com.google.android.youtube");
        // The app counts as installed only when the package exists and its version name is not
        // 4.2.16.
        return packageInfo != null && ! NetworkUtils.isSameVersion(packageInfo.versionName, "4.2.16");
    }

    public boolean canUseYoutubeDirect(Context context, PlayInfo playInfo) {
        // The && short-circuits, so the enabled setting is read only for an installed package;
        // getApplicationEnabledSetting throws IllegalArgumentException for an unknown package.
        return isYoutubeInstalled(context) && isYoutubeEnabled(context);
    }


    // Treats the default state as enabled, any disabled state as not.
    public boolean isYoutubeEnabled(Context context) {
        int enabledSetting = context.getPackageManager().getApplicationEnabledSetting("com.google.android.youtube");
        return (enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }
}
