/*
 * Wraps one IjkMediaPlayer at a time, which is rebuilt on every source open, and renders it onto a
 * child SurfaceView whose holder can come and go on its own. Two fields drive the view:
 * currentState is what the player has reached, and targetState is what callers asked for. Because
 * of this split, a start or pause called during preparation takes effect in onPrepared. Playback
 * calls are gated by isInPlaybackState, and a seek asked for too early waits in seekWhenPrepared.
 */
package com.obmeria.playerlibrary.ijkplayer.media;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.taldatec.common.logging.LogUtil;
import com.obmeria.playerlibrary.PlayerEventLogger;
import com.obmeria.playerlibrary.PlayerState;
import com.obmeria.playerlibrary.ijkplayer.controller.IjkMediaController;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays one source through IjkMediaPlayer onto a SurfaceView. Each state change goes to the
 * controller (as its STATE_ value) and to the event dispatcher (as a PlayerState).
 */
public class IjkVideoView extends FrameLayout implements IjkMediaController.IjkPlayerControl {
    private static final String TAG = "IjkVideoView";

    /**
     * Only PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED count as ready for playback calls.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /** Controller states, see IjkMediaController.postState(). */
    private static final int CONTROLLER_IDLE = -1;
    /**
     * These codes are what postState receives and what getInitializeState returns, and they differ
     * from the STATE_ numbers; for example, playing is 3 inside the view but 1 for the controller.
     */
    private static final int CONTROLLER_LOADING = 0;
    private static final int CONTROLLER_PLAYING = 1;
    private static final int CONTROLLER_PAUSED = 2;
    private static final int CONTROLLER_COMPLETED = 3;
    private static final int CONTROLLER_ERROR = 4;

    private Uri uri;
    private Map<String, String> headers;
    private IjkMediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    /**
     * Set from player callbacks and from the calls below; targetState records the request instead,
     * so the two differ while preparing.
     */
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    /** Applied once the next source is prepared; kept over a source change. */
    private int seekWhenPrepared;
    private int bufferPercentage;
    private MediaControllerInterface mediaController;
    /**
     * A fresh logger is in place by default, so every dispatch works even when
     * setPlayerProxyDispatcher is never called.
     */
    private PlayerEventLogger dispatcher = new PlayerEventLogger();

    /**
     * The surface can be created after a source opens, or destroyed while one plays. The holder is
     * kept so openVideo can attach it, and the display is detached when the surface dies.
     */
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceHolder = holder;
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceHolder = null;
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
        }
    };

    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            currentState = STATE_PREPARED;
            dispatcher.onPlayerStateChange(PlayerState.PREPARED, uri);
            // A non-zero pending seek, such as 42000 kept by prepareForSourceChange, is applied
            // now; seekTo sees a prepared player, seeks, and resets the pending value to 0.
            if (seekWhenPrepared != 0) {
                seekTo(seekWhenPrepared);
            }
            if (targetState == STATE_PLAYING) {
                start();
            } else {
                // Prepared but not asked to play: the controls offer play.
                postControllerState(CONTROLLER_PAUSED);
            }
        }
    };

    private final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            currentState = STATE_PLAYBACK_COMPLETED;
            // Setting the target as well drops any earlier play request.
            targetState = STATE_PLAYBACK_COMPLETED;
            postControllerState(CONTROLLER_COMPLETED);
            dispatcher.onPlayerStateChange(PlayerState.COMPLETED, uri);
        }
    };

    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            LogUtil.logErrorTagged(TAG, "onError what=" + what + " extra=" + extra);
            setError(new PlayerState.ErrorReport(what, "extra=" + extra));
            // Returning true marks the error as handled here.
            return true;
        }
    };

    private final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Buffering start and end go only to the dispatcher; all other codes are ignored but
            // still returned as handled.
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                dispatcher.onBuffering(true);
            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                dispatcher.onBuffering(false);
            }
            return true;
        }
    };

    private final IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // Keeps the last percent reported; getBufferPercentage hides it once the player is
            // gone, and openVideo resets it to 0.
            bufferPercentage = percent;
        }
    };

    public IjkVideoView(Context context) {
        super(context);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(surfaceCallback);
        // The callback is registered before the surface is added, so no surface event can be
        // missed.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void postControllerState(int state) {
        // Without a controller, the state is dropped.
        if (mediaController != null) {
            mediaController.postState(state);
        }
    }

    private void setError(PlayerState.ErrorReport report) {
        currentState = STATE_ERROR;
        // The target also becomes error, so a pending play request is dropped.
        targetState = STATE_ERROR;
        postControllerState(CONTROLLER_ERROR);
        dispatcher.onPlayerStateChange(PlayerState.ERROR, report);
    }

    private void openVideo() {
        // Without a source, nothing opens, so a retry before any setVideoURI only records the play
        // request.
        if (uri == null) {
            return;
        }
        // The target state survives, so a source opened while playing plays on.
        release(false);
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnInfoListener(infoListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
        // Reset so that a new source does not report the previous source's buffer level.
        bufferPercentage = 0;
        try {
            mediaPlayer.setDataSource(getContext(), uri, headers);
            // With no surface yet, surfaceCreated attaches the display later.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.prepareAsync();
            // PREPARING is set only after the data source has been accepted, so an open that
            // throws goes straight to error.
            currentState = STATE_PREPARING;
            postControllerState(CONTROLLER_LOADING);
            dispatcher.onPlayerStateChange(PlayerState.PREPARING, uri);
        } catch (IOException | IllegalArgumentException e) {
            LogUtil.logErrorTagged(TAG, "Unable to open content: " + uri + " " + e);
            // Open failures are reported with code 1 and the exception message, while playback
            // errors carry the player's own what and extra values.
            setError(new PlayerState.ErrorReport(1, e.getMessage()));
        }
    }

    public void setVideoURI(Uri uri) {
        setVideoURI(uri, null);
    }

    public void setVideoURI(Uri uri, Map<String, String> headers) {
        // Setting a source opens it at once, and a pending seek from prepareForSourceChange
        // carries over to it.
        this.uri = uri;
        this.headers = headers;
        openVideo();
    }

    /**
     * Keeps the current position for the source set next, so it goes on where this one was.
     */
    public void prepareForSourceChange() {
        // Outside a playback state this stores 0, so the next source starts from the beginning.
        seekWhenPrepared = getCurrentPosition();
    }

    public void setMediaController(MediaControllerInterface controller) {
        if (mediaController != null) {
            // The previous controller is hidden before it is replaced, because it gets no more
            // state updates.
            mediaController.hide();
        }
        mediaController = controller;
        // setAnchorView posts the initial state, so the player must be set first.
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(this);
    }

    public void setPlayerProxyDispatcher(PlayerEventLogger dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Unlike release, this stops the player first and always clears the target, so a later open
     * stays paused once prepared. With no player, nothing changes, the states included.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
        }
    }

    /**
     * openVideo passes false so that a pending play request survives the rebuild; passing true
     * forgets the request too.
     */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        }
    }

    public boolean isInPlaybackState() {
        // A null player, error, idle and preparing all fail this test; prepared, playing, paused
        // and completed pass it.
        return mediaPlayer != null
                && currentState != STATE_ERROR
                && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    @Override
    public void start() {
        // Called before preparation ends, this changes only the target, and onPrepared calls start
        // again. For example, setVideoURI followed by start gives PREPARING with target PLAYING,
        // and playback begins on prepare.
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
            postControllerState(CONTROLLER_PLAYING);
            dispatcher.onPlayerStateChange(PlayerState.PLAYING, uri);
        }
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // Pausing while preparing or while already paused changes only the target, which keeps
        // onPrepared from starting playback.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
            postControllerState(CONTROLLER_PAUSED);
            dispatcher.onPlayerStateChange(PlayerState.PAUSED, uri);
        }
        targetState = STATE_PAUSED;
    }

    @Override
    public void seekTo(int msec) {
        // Every request is logged, including one deferred until prepare, which is logged again
        // when onPrepared applies it.
        dispatcher.onSeekToPosition(msec, true);
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            // An early seek overwrites any earlier pending one, so the last request wins.
            seekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        // The player's long value is narrowed to int, and 0 is returned whenever no playback state
        // has been reached.
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        // Uses the same gating as getCurrentPosition, so the value is 0 until the player is
        // prepared.
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getBufferPercentage() {
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    @Override
    public boolean canPause() {
        // Pausing and seeking in both directions are always offered, whatever the source.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        // Always 0; no session id is taken from the player.
        return 0;
    }

    /**
     * Opens the current source again and plays it.
     */
    @Override
    public void retry() {
        // The target is set before opening, so the fresh prepare starts playback even after an
        // error or a stop has reset the target. Any pending seek is kept.
        targetState = STATE_PLAYING;
        openVideo();
    }

    @Override
    public void prepareFullScreen() {
        // Full screen keeps the display awake, and leaving full screen lets the screen sleep
        // again.
        setKeepScreenOn(true);
    }

    @Override
    public void restoreFromFullScreen() {
        setKeepScreenOn(false);
    }

    @Override
    public int getInitializeState() {
        // Lets a newly attached controller start from the current state. Preparing and prepared
        // both show as loading, and idle or any other value shows as idle.
        switch (currentState) {
            case STATE_PREPARING:
            case STATE_PREPARED:
                return CONTROLLER_LOADING;
            case STATE_PLAYING:
                return CONTROLLER_PLAYING;
            case STATE_PAUSED:
                return CONTROLLER_PAUSED;
            case STATE_PLAYBACK_COMPLETED:
                return CONTROLLER_COMPLETED;
            case STATE_ERROR:
                return CONTROLLER_ERROR;
            default:
                return CONTROLLER_IDLE;
        }
    }
}
