/*
 * User actions on the player, reported through PlayerListener.onPlayerControl.
 */
package com.obmeria.playerlibrary;

public enum PlayerControl {
    START_PLAY,
    PAUSE_PLAY,
    RETRY_PLAY,
    REPLAY_PLAY,
    ENTER_FULLSCREEN,
    EXIT_FULLSCREEN,
    CLICK_RESOLUTION,
    CHANGE_RESOLUTION,
    SEEK_TO_POSITION
}
