/*
 * Forwards each IjkPlayerControl call unchanged to delegate, so this wrapper can be given to
 * IjkMediaController while the underlying player is swapped through the public field.
 */
package com.obmeria.playerlibrary.ijkplayer.controller;

public class IjkPlayerControlProxy implements IjkMediaController.IjkPlayerControl {

    /**
     * Public and non-final, so it can be replaced after construction; any call while it is null
     * throws NullPointerException.
     */
    public IjkMediaController.IjkPlayerControl delegate;

    public IjkPlayerControlProxy(IjkMediaController.IjkPlayerControl delegate) {
        this.delegate = delegate;
    }

    @Override
    public void retry() {
        delegate.retry();
    }

    @Override
    public void prepareFullScreen() {
        delegate.prepareFullScreen();
    }

    @Override
    public void restoreFromFullScreen() {
        delegate.restoreFromFullScreen();
    }

    @Override
    public boolean canPause() {
        return delegate.canPause();
    }

    @Override
    public boolean canSeekBackward() {
        return delegate.canSeekBackward();
    }

    @Override
    public boolean canSeekForward() {
        return delegate.canSeekForward();
    }

    @Override
    public int getAudioSessionId() {
        return delegate.getAudioSessionId();
    }

    @Override
    public int getBufferPercentage() {
        return delegate.getBufferPercentage();
    }

    @Override
    public int getCurrentPosition() {
        return delegate.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return delegate.getDuration();
    }

    @Override
    public int getInitializeState() {
        return delegate.getInitializeState();
    }

    @Override
    public boolean isPlaying() {
        return delegate.isPlaying();
    }

    @Override
    public void pause() {
        delegate.pause();
    }

    @Override
    public void seekTo(int pos) {
        delegate.seekTo(pos);
    }

    @Override
    public void start() {
        delegate.start();
    }
}
