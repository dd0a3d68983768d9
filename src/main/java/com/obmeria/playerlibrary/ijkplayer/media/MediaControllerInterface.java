/*
 * Lists the calls a player view makes on its controls: showing and hiding, anchoring, enabling,
 * the playback target and state updates.
 */
package com.obmeria.playerlibrary.ijkplayer.media;

import android.view.View;
import android.widget.MediaController;

import com.obmeria.playerlibrary.OrientationListener;

/**
 * What IjkVideoView and FullScreenHelper ask of a controller. It is also the OrientationListener
 * that ScreenOrientationController drives.
 */
public interface MediaControllerInterface extends OrientationListener {
    void hide();
    boolean isShowing();
    void setAnchorView(View view);
    void setEnabled(boolean enabled);
    void setMediaPlayer(MediaController.MediaPlayerControl player);
    void show();
    void show(int timeout);
    /**
     * Receives the CONTROLLER_ codes that IjkVideoView uses, from -1 for idle to 4 for error.
     */
    void postState(int state);
}
