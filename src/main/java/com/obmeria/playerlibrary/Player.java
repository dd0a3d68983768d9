/*
 * Playback operations the hosting screen drives; PlayerContainerView implements them by forwarding
 * each call to its current engine, and PlayerEngine extends them with lifecycle methods.
 */
package com.obmeria.playerlibrary;

import android.content.Intent;
import android.view.KeyEvent;

public interface Player {
    void onActivityResult(int requestCode, int resultCode, Intent data);
    boolean handleKeyEvent(KeyEvent event);
    void pause();
    void stop();
    long getCurrentPosition();
    long getDuration();
    void setFullScreenMenuCallback(FullScreenMenuCallback fullScreenMenuCallback);
    void setPlayInfo(PlayInfo playInfo);
    void resume();
    void endSeeking();
    void beginSeeking();
}
