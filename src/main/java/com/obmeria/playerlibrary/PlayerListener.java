/*
 * Callbacks for player events: user controls, state changes, full-screen switches, engine choice,
 * buffering, sniffing results and seeks. PlayerEventLogger implements them and relays each to
 * another implementation.
 */
package com.obmeria.playerlibrary;

import com.obmeria.playerlibrary.sniffer.SniffingInfo;

public interface PlayerListener {
    void onPlayerControl(PlayerControl eventId, Object eventParam);
    void onPlayerStateChange(PlayerState playerState, Object param);
    void onEnterFullScreen(boolean isEnterFullScreen);
    void onPlayerChosen(PlayInfo.PlayerSource source, String sourceUrl, int player);
    void onBuffering(boolean buffering);
    void onSnifferProcess(PlayInfo.PlayerSource source, String sourceUrl, SniffingInfo info);
    void onSeekToPosition(long position, boolean seeking);
}
