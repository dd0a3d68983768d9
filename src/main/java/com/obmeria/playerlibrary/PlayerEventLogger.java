/*
 * Relays player events to one optional PlayerListener, writing each to the debug log first when
 * AppConfig.DEBUG is set. Engines always report to an instance of this class, since BasePlayer
 * falls back to its own. PlayerContainerView shares one instance across rebuilt engines and lets
 * callers set the listener behind it.
 */
package com.obmeria.playerlibrary;

import android.util.Log;

import com.taldatec.common.util.AppConfig;
import com.obmeria.playerlibrary.sniffer.SniffingInfo;

public class PlayerEventLogger implements PlayerListener {
    /**
     * Read once when the class loads; in other builds no event is logged.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;
    private static final String TAG = PlayerEventLogger.class.getSimpleName();
    /**
     * Null by default, and events are then logged only and dropped.
     */
    private PlayerListener listener;

    /**
     * Replaces any previous listener; null stops forwarding but not logging.
     */
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPlayerControl(PlayerControl eventId, Object eventParam) {
        if (DEBUG) Log.d(TAG, "onPlayerControl control=" + eventId + " info=" + eventParam);
        // Every handler follows this pattern: log, then forward only if a listener is set, so
        // callers never need to supply one.
        if (listener != null) {
            this.listener.onPlayerControl(eventId, eventParam);
        }
    }

    @Override
    public void onPlayerStateChange(PlayerState playerState, Object param) {
        if (DEBUG) Log.d(TAG, "onPlayerStateChange state=" + playerState + " info=" + param);
        if (listener != null) {
            this.listener.onPlayerStateChange(playerState, param);
        }

    }

    @Override
    public void onEnterFullScreen(boolean isEnterFullScreen) {
        if (DEBUG) Log.d(TAG, "onEnterFullScreen isEnter=" + isEnterFullScreen);
        if (listener != null) {
            this.listener.onEnterFullScreen(isEnterFullScreen);
        }

    }

    @Override
    public void onPlayerChosen(PlayInfo.PlayerSource source, String videoUrl, int type) {
        if (DEBUG) Log.d(TAG, "onPlayerChosen source=" + source + " sourceUrl=" + videoUrl + " player=" + type);
        if (listener != null) {
            this.listener.onPlayerChosen(source, videoUrl, type);
        }

    }

    @Override
    public void onBuffering(boolean isBuffering) {
        if (DEBUG) Log.d(TAG, "onBuffering isBuffering=" + isBuffering);
        if (listener != null) {
            this.listener.onBuffering(isBuffering);
        }

    }

    @Override
    public void onSnifferProcess(PlayInfo.PlayerSource playerSource, String videoUrl, SniffingInfo sniffingInfo) {
        if (DEBUG) Log.d(TAG, "onSnifferProcess source=" + playerSource + " sourceUrl=" + videoUrl + " result=" + sniffingInfo);
        if (listener != null) {
            this.listener.onSnifferProcess(playerSource, videoUrl, sniffingInfo);
        }

    }

    @Override
    public void onSeekToPosition(long position, boolean isSeeking) {
        if (DEBUG) Log.d(TAG, "onSeekToPosition position=" + position + " isCompleted=" + isSeeking);
        if (listener != null) {
            this.listener.onSeekToPosition(position, isSeeking);
        }
    }
}
