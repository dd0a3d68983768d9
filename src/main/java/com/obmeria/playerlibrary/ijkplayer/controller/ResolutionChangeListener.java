/*
 * Receives the non-null resolution string picked in IjkMediaController's resolution popup.
 */
package com.obmeria.playerlibrary.ijkplayer.controller;

public interface ResolutionChangeListener {
    void onResolutionChanged(String resolution);
}
