/*
 * Hosts a swappable playback engine in a layout view held at 16:9. On first window attach it asks
 * PlayerFactory for an engine chosen by the playerStub attribute and the play info, wires in the
 * shared event logger and full-screen callback, and lets the engine build its views here. On
 * detach it destroys the engine and falls back to an EmptyPlayer. New play info set after attach
 * rebuilds the engine, and each Player call goes to the current engine.
 */
package com.obmeria.playerlibrary;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class PlayerContainerView extends FrameLayout implements Player {
    /**
     * created is true while a factory-built engine sits in playerProxy.
     */
    private boolean attached;
    private boolean created;

    private PlayerEngine playerProxy;
    private int playerType;

    private PlayInfo playInfo;
    private PlayerFactory playerFactory = new PlayerFactory();
    private FullScreenMenuCallback fullScreenMenuCallback;
    private PlayerEventLogger eventLogger;

    public PlayerContainerView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public PlayerContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public PlayerContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlayerContainerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }


    private int lastWidth;
    // Keeps the height at 16:9 of the current width.
    private void updateAspectRatio() {
        // lastWidth stops a layout loop: requestLayout brings another onLayout, but an unchanged
        // width does nothing, and a width of 0 before the first layout is skipped.
        if (this.getWidth() > 0 && lastWidth != this.getWidth()) {
            lastWidth = this.getWidth();
            // Rounds half up: a width of 1080 gives 607.5, and adding 0.5 then truncating gives
            // 608.
            int playerHeight = (int) ((float)9 * lastWidth / 16 + 0.5);
            this.getLayoutParams().height = playerHeight;
            requestLayout();
        }
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PlayerContainerView);
        playerType = a.getInt(R.styleable.PlayerContainerView_playerStub, 0);
        a.recycle();
        // The context must be an Activity or this cast throws; the EmptyPlayer keeps forwarded
        // calls working before any engine exists.
        playerProxy = new EmptyPlayer((Activity) getContext());
        eventLogger = new PlayerEventLogger();
    }

    private void startIfReady() {
        // Only rebuilds an engine that already exists; before attach, onAttachedToWindow picks up
        // the stored play info.
        if (attached && created) {
            detachPlayer();
            attachPlayer();
        }
    }

    private void attachPlayer() {
        if (! created) {
            playerProxy = playerFactory.createPlayer((Activity) getContext(), playerType, playInfo);
            // onPlayerChosen is reported only when play info is present.
            if (playInfo != null) {
                eventLogger.onPlayerChosen(playInfo.playerSource, playInfo.url, playerProxy.getPlayerType());
            }
            // The callback and logger go in before createView, so anything the engine raises while
            // building its views is already routed.
            playerProxy.setFullScreenMenuCallback(fullScreenMenuCallback);
            playerProxy.setEventListener(eventLogger);
            playerProxy.createView(this);
            created = true;
        }
    }

    private void detachPlayer() {
        if (created) {
            // The old engine is destroyed, then unhooked from the logger and callback, so it falls
            // back to its own default logger; removeAllViews clears whatever it added here.
            playerProxy.destroy();
            playerProxy.setEventListener(null);
            playerProxy.setFullScreenMenuCallback(null);
            playerProxy = new EmptyPlayer((Activity) getContext());
            created = false;
            removeAllViews();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        playerProxy.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        return playerProxy.handleKeyEvent(event);
    }

    @Override
    public void pause() {
        playerProxy.pause();
    }

    @Override
    public void stop() {
        playerProxy.stop();
    }

    @Override
    public long getCurrentPosition() {
        return playerProxy != null ? playerProxy.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return playerProxy != null ? playerProxy.getDuration() : 0;
    }

    @Override
    protected void onAttachedToWindow() {
        // An instance may reach a window only once: attached stays set after detach, so any later
        // attach throws.
        if (attached) {
            throw new IllegalStateException(PlayerContainerView.class.getSimpleName() + " should not be attached to window repeatedly");
        }
        super.onAttachedToWindow();
        attachPlayer();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detachPlayer();
        // Events logged after detach are no longer forwarded to the outside listener.
        eventLogger.setListener(null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateAspectRatio();
    }

    @Override
    public void setFullScreenMenuCallback(FullScreenMenuCallback fullScreenMenuCallback) {
        this.fullScreenMenuCallback = fullScreenMenuCallback;
        // Before an engine exists the callback is only stored, and attachPlayer hands it over
        // later.
        if (created) {
            playerProxy.setFullScreenMenuCallback(fullScreenMenuCallback);
        }
    }

    @Override
    public void setPlayInfo(PlayInfo playInfo) {
        this.playInfo = playInfo;
        startIfReady();
    }

    public void setPlayerProxyListener(PlayerListener listener) {
        // Set on the shared logger, so it survives engine rebuilds from setPlayInfo.
        this.eventLogger.setListener(listener);
    }

    @Override
    public void resume() {
        playerProxy.resume();
    }

    @Override
    public void endSeeking() {
        playerProxy.endSeeking();
    }

    @Override
    public void beginSeeking() {
        playerProxy.beginSeeking();
    }
}
