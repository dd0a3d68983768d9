/*
 * Gives player engines a shared base: it keeps the host activity, container view, play info and
 * seeking, paused and destroyed flags, and answers every query with a neutral default (no key
 * handled, position and duration 0). Subclasses override what they actually play, and the flag
 * setters only record state for them to read.
 */
package com.obmeria.playerlibrary;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.taldatec.common.logging.LogUtil;

public abstract class BasePlayer implements PlayerEngine {
    protected Activity activity;
    protected View playerView;
    protected PlayInfo playInfo;
    protected boolean seeking;
    protected boolean paused;
    protected boolean destroyed;

    /**
     * Fallback target for events, so setEventListener never leaves eventListener null.
     */
    protected final PlayerEventLogger defaultListener = new PlayerEventLogger();

    protected String tag = getClass().getSimpleName();
    protected FullScreenMenuCallback fullScreenMenuCallback;
    protected PlayerEventLogger eventListener = defaultListener;

    public BasePlayer(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void destroy() {
        destroyed = true;
        LogUtil.logDebugTagged(getClass().getSimpleName(), "onDestroyPlayerView");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void createView(ViewGroup container) {
        // The container itself is kept as playerView, and subclasses add their own views into it.
        playerView = container;
        LogUtil.logDebugTagged(getClass().getSimpleName(), "onCreatePlayerView");
    }

    @Override
    public void setEventListener(PlayerEventLogger eventListener) {
        // A null listener, which PlayerContainerView passes when detaching, reverts to the default
        // logger, so callers never need to null-check eventListener.
        if (eventListener == null) {
            this.eventListener = defaultListener;
        } else {
            this.eventListener = eventListener;
        }
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void stop() {
        // Stop marks the engine destroyed just as destroy does, but without logging.
        destroyed = true;
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void setFullScreenMenuCallback(FullScreenMenuCallback fullScreenMenuCallback) {
        this.fullScreenMenuCallback = fullScreenMenuCallback;
    }

    @Override
    public void setPlayInfo(PlayInfo playInfo) {
        this.playInfo = playInfo;
    }

    @Override
    public void resume() {
        paused = false;
    }

    @Override
    public void endSeeking() {
        this.seeking = false;
    }

    @Override
    public void beginSeeking() {
        this.seeking = true;
    }
}
