/*
 * Overlays playback controls on an anchor view and keeps them in step with an IjkPlayerControl
 * player. setAnchorView inflates the controller, loading and error views into the anchor and reads
 * the player's initial state, so a player must be set through setMediaPlayer or setPlayer before
 * it is called. Player state arrives as STATE_ codes through postState, and updateState then
 * switches the loading, error and button views and starts or stops the periodic work. A Handler
 * drives auto-hide and the once-per-second progress and buffer refreshes; show, hide, seeking and
 * state changes start and cancel that work. Play, pause, seek, resolution, retry and
 * fullscreen-toggle actions are reported to playerProxyDispatcher before the player is driven.
 * Fullscreen switching goes through FullScreenHelper and the hosting Activity's requested
 * orientation.
 */
package com.obmeria.playerlibrary.ijkplayer.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taldatec.common.logging.LogUtil;
import com.obmeria.playerlibrary.FullScreenMenuCallback;
import com.obmeria.playerlibrary.PlayerControl;
import com.obmeria.playerlibrary.PlayerEventLogger;
import com.obmeria.playerlibrary.R;
import com.obmeria.playerlibrary.ijkplayer.media.MediaControllerInterface;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * The controller is itself a FrameLayout that is added into the anchor, and showing or hiding it
 * is done by toggling its own visibility.
 */
public class IjkMediaController extends FrameLayout implements MediaControllerInterface {

    private static final String LOGTAG = "IjkMediaController";

    /**
     * Milliseconds before MSG_FADE_OUT hides the controls after show() or a button press.
     */
    private static final int DEFAULT_TIMEOUT = 2500;

    /**
     * The what codes of messageHandler: hide the controls, refresh the position and labels,
     * refresh the buffered (secondary) progress.
     */
    private static final int MSG_FADE_OUT = 1;
    private static final int MSG_SHOW_PROGRESS = 2;
    private static final int MSG_SHOW_BUFFER_PROGRESS = 3;

    /**
     * Codes passed in through postState and IjkPlayerControl.getInitializeState are compared
     * against these, so callers must use the same numbering; STATE_IDLE has no case in updateState
     * and only records the state.
     */
    private static final int STATE_IDLE = -1;
    private static final int STATE_LOADING = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_PLAYBACK_COMPLETED = 3;
    private static final int STATE_ERROR = 4;

    private final Context context;
    private final boolean showSeekButtons;
    private final AccessibilityManager accessibilityManager;
    private boolean showPrevNext;
    /**
     * Starts true, so the first show() skips its hidden-to-shown block (progress refresh,
     * visibility, focus) until hide() has run once.
     */
    private boolean isShowing = true;
    /**
     * True while the user holds the seek bar thumb; it stops progress and buffer refreshes from
     * moving the bar and stops hide() from running.
     */
    private boolean isDragging;
    private View anchorView;
    private View controllerView;
    private TextView currentTimeView;
    private TextView durationView;
    /**
     * Used by formatTime, and created in bindControls, so formatTime depends on the controls
     * having been bound.
     */
    StringBuilder formatBuilder;
    Formatter formatter;
    private ProgressBar progressBar;
    /**
     * The player every control acts on: explicitPlayer when setPlayer has supplied one, otherwise
     * defaultPlayer from setMediaPlayer.
     */
    private IjkPlayerControl player;
    private IjkPlayerControl explicitPlayer;
    private IjkPlayerControl defaultPlayer;
    private boolean buttonsLocked;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private ImageButton pauseButton;
    private ImageButton fastForwardButton;
    private ImageButton rewindButton;
    private ImageButton screenModeButton;
    private ImageButton backButton;
    private ImageButton resolutionButton;
    private CharSequence playDescription;
    private CharSequence pauseDescription;
    private CharSequence replayDescription;
    private View controlContainer;
    private View topContainer;
    private View controlButtons;
    private View loadingView;
    private View errorView;
    private View retryView;
    /**
     * Written only by updateState; show, hide, togglePlayback and the fullscreen code read it.
     */
    private int playState = STATE_IDLE;
    private boolean isFullScreen;
    /**
     * setFullScreenOrientation keeps this to landscape or reverse landscape; exitFullScreen
     * returns the Activity to portrait.
     */
    private int fullScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    private View.OnClickListener nextClickListener;
    private View.OnClickListener prevClickListener;
    /**
     * Receives PlayerControl events and fullscreen changes; setPlayerProxyDispatcher can replace
     * this default instance.
     */
    private PlayerEventLogger playerProxyDispatcher = new PlayerEventLogger();
    private final View.OnLayoutChangeListener anchorLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        }
    };
    /**
     * Set on the anchor: each ACTION_DOWN toggles the controls; returning false leaves the event
     * unconsumed so the anchor still handles it.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (isShowing) {
                    hide();
                } else {
                    show();
                }
            }
            return false;
        }
    };
    private FullScreenHelper fullScreenHelper;
    private LinearLayout topMenuContainer;
    private View topShade;
    private TextView titleView;
    private CharSequence title;
    /**
     * Created without a Looper argument, so it uses the looper of the thread that constructs the
     * controller; messages and postState runnables run on that thread.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int currentPosition;
            switch (msg.what) {
                case MSG_FADE_OUT:
                    hide();
                    break;
                case MSG_SHOW_PROGRESS:
                    // The tick stops rescheduling while dragging, hidden or not playing; show()
                    // and the STATE_PLAYING case send a fresh one.
                    if (!isDragging && isShowing && player.isPlaying()) {
                        currentPosition = updateProgress();
                        // adjust timeout to get as close to the next second boundary as possible
                        msg = obtainMessage(MSG_SHOW_PROGRESS);
                        // Delay reaches the next whole second of playback: at position 12,340 ms
                        // the delay is 1000 - 340 = 660 ms, so the next tick lands near 13,000 ms.
                        sendMessageDelayed(msg, 1000 - (currentPosition % 1000));
                    }
                    break;
                // The buffer bar is refreshed once even when no further tick is scheduled, and
                // unlike the progress tick it keeps running while paused as long as the controls
                // are showing.
                case MSG_SHOW_BUFFER_PROGRESS:
                    updateBufferProgress();
                    if (!isDragging && isShowing) {
                        msg = obtainMessage(MSG_SHOW_BUFFER_PROGRESS);
                        sendMessageDelayed(msg, 1000);
                    }
                default:
                    break;
            }
        }
    };
    /**
     * Toggles playback and restarts the auto-hide countdown so the controls stay up after the tap.
     */
    private final View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlayback();
            show(DEFAULT_TIMEOUT);
        }
    };
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // A one-hour timeout keeps the controls up during the drag, and both ticks are
            // cancelled so they cannot pull the thumb back to the playing position.
            show(3600000);
            isDragging = true;
            messageHandler.removeMessages(MSG_SHOW_PROGRESS);
            messageHandler.removeMessages(MSG_SHOW_BUFFER_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Only user moves update the current-time label, so it shows the target time while
            // dragging; progress is in seconds because updateProgress sets the bar's max to the
            // duration in seconds.
            if (fromUser && currentTimeView != null) {
                currentTimeView.setText(formatTime(progress));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // isDragging is cleared first so the ticks sent at the end of this method are not
            // ignored.
            isDragging = false;
            updatePlayPauseButton();
            show(DEFAULT_TIMEOUT);
            // Bar progress is in seconds and seekTo takes milliseconds: progress 75 becomes 75,000
            // ms.
            int newPosition = bar.getProgress() * 1000;
            playerProxyDispatcher.onPlayerControl(PlayerControl.SEEK_TO_POSITION, newPosition);
            player.seekTo(newPosition);
            // Pending ticks are dropped and fresh ones sent at once, so the labels and buffer bar
            // follow the new position without waiting a full second.
            messageHandler.removeMessages(MSG_SHOW_PROGRESS);
            messageHandler.removeMessages(MSG_SHOW_BUFFER_PROGRESS);
            messageHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
            messageHandler.sendEmptyMessage(MSG_SHOW_BUFFER_PROGRESS);
        }
    };
    private final View.OnClickListener rewindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Jumps back 5 seconds from the current position; fastForwardClickListener below jumps
            // ahead 15 seconds. updateProgress refreshes the labels immediately instead of waiting
            // for the next tick.
            int pos = player.getCurrentPosition() - 5000;

            player.seekTo(pos);
            updateProgress();
            show(DEFAULT_TIMEOUT);
        }
    };
    private final View.OnClickListener fastForwardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = player.getCurrentPosition() + 15000;

            player.seekTo(pos);
            updateProgress();
            show(DEFAULT_TIMEOUT);
        }
    };
    /**
     * One listener serves the back, screen-mode and resolution buttons, chosen by comparing the
     * clicked view with each field. Only the screen-mode path reports ENTER or EXIT fullscreen
     * events; the back button calls exitFullScreen directly.
     */
    private final View.OnClickListener modeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                exitFullScreen();
            } else if (v == screenModeButton) {
                toggleFullScreenMode();
            } else if (v == resolutionButton) {
                showResolutionPopup();
            }
        }
    };
    /**
     * Built on the first resolution click with the resolutionList current at that moment, then
     * reused for later clicks.
     */
    private ResolutionPopup resolutionPopup;
    /**
     * True while the resolution popup is open; hide() leaves fullscreen system UI alone while it
     * is set.
     */
    private boolean isResolutionShowing;
    private ResolutionChangeListener resolutionChangeListener;
    private List<ResolutionOption.ResolutionItem> resolutionList;
    private FullScreenMenuCallback fullScreenMenuCallback;

    /**
     * Only focus and the accessibility service are set up here; the child views do not exist until
     * setAnchorView inflates them.
     */
    public IjkMediaController(Context context, boolean showSeekButtons) {
        super(context);
        this.context = context;
        this.showSeekButtons = showSeekButtons;
        this.initFocus();
        this.accessibilityManager = (AccessibilityManager) this.context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    /**
     * Looks up the child views of the inflated controller layout and wires their listeners. Most
     * lookups are null-checked, but the screen-mode, resolution and back buttons are used
     * directly, and the title view whenever a title is set, so the layout must contain them. A
     * title or menu callback given before inflation is applied here.
     */
    @SuppressLint("WrongViewCast")
    private void bindControls(View controlView) {
        Resources res = context.getResources();

        this.controlButtons = controlView.findViewById(R.id.control_buttons);
        this.playDescription = res.getText(R.string.lockscreen_transport_play_description);
        this.pauseDescription = res.getText(R.string.lockscreen_transport_pause_description);
        replayDescription = res.getText(R.string.lockscreen_transport_replay_description);
        this.pauseButton = controlView.findViewById(R.id.pause);

        // The pause button takes initial focus so key navigation starts on it.
        if (this.pauseButton != null) {
            this.pauseButton.requestFocus();
            pauseButton.setOnClickListener(pauseClickListener);
        }

        this.fastForwardButton = controlView.findViewById(R.id.ffwd);

        if (this.fastForwardButton != null) {
            this.fastForwardButton.setOnClickListener(fastForwardClickListener);
            // With buttonsLocked false, visibility of the seek buttons follows the showSeekButtons
            // constructor flag.
            if (!buttonsLocked) {
                this.fastForwardButton.setVisibility(this.showSeekButtons ? VISIBLE : GONE);
            }
        }

        this.rewindButton = controlView.findViewById(R.id.rew);
        if (this.rewindButton != null) {
            this.rewindButton.setOnClickListener(rewindClickListener);
            if (!buttonsLocked) {
                this.rewindButton.setVisibility(this.showSeekButtons ? VISIBLE : GONE);
            }
        }

        this.nextButton = controlView.findViewById(R.id.next);
        // Next and prev are set GONE unless buttonsLocked or showPrevNext is set.
        if (this.nextButton != null && !buttonsLocked && !this.showPrevNext) {
            this.nextButton.setVisibility(View.GONE);
        }

        this.prevButton = controlView.findViewById(R.id.prev);
        if (this.prevButton != null && !buttonsLocked && !this.showPrevNext) {
            this.prevButton.setVisibility(View.GONE);
        }

        this.progressBar = controlView.findViewById(R.id.mediacontroller_progress);
        // Only a SeekBar gets the drag listener; a plain ProgressBar just displays progress.
        if (this.progressBar != null && this.progressBar instanceof SeekBar) {
            SeekBar seekBar = (SeekBar) this.progressBar;
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        }

        this.durationView = controlView.findViewById(R.id.time);
        this.currentTimeView = controlView.findViewById(R.id.time_current);
        this.formatBuilder = new StringBuilder();
        // The Formatter appends into formatBuilder with the default locale; formatTime clears the
        // builder before each use.
        this.formatter = new Formatter(formatBuilder, Locale.getDefault());

        this.controlContainer = controlView.findViewById(R.id.control_container);
        this.screenModeButton = controlView.findViewById(R.id.screen_mode);
        this.screenModeButton.setOnClickListener(modeClickListener);

        this.resolutionButton = controlView.findViewById(R.id.resolution);
        this.resolutionButton.setOnClickListener(modeClickListener);

        this.topContainer = controlView.findViewById(R.id.top_container);
        this.topShade = controlView.findViewById(R.id.top_shade);
        this.titleView = controlView.findViewById(R.id.title);
        if (title != null) {
            titleView.setText(title);
        }
        this.topMenuContainer = controlView.findViewById(R.id.top_menu_container);
        // A menu callback set before inflation builds its menu into the container now.
        if (fullScreenMenuCallback != null) {
            fullScreenMenuCallback.onCreateMenu(topMenuContainer);
        }

        this.backButton = controlView.findViewById(R.id.btn_back);
        this.backButton.setOnClickListener(modeClickListener);

        updateNavigationButtons();
    }

    /**
     * Records the new state before touching views, so hide() and show() called below already see
     * it.
     */
    private void updateState(int newState) {
        int oldState = playState;
        playState = newState;
        Log.d(LOGTAG, "updateState old=" + oldState + " new=" + newState);

        // Detached placeholder views stand in for views not yet created, so the visibility calls
        // below need no null checks.
        View loading = loadingView != null ? loadingView : new View(context);
        View controlButton = controlButtons != null ? controlButtons : new View(context);
        View error = errorView != null ? errorView : new View(context);

        switch (newState) {
            case STATE_LOADING:
                loading.setVisibility(View.VISIBLE);
                controlButton.setVisibility(GONE);
                error.setVisibility(GONE);
                break;
            case STATE_PLAYING:
                loading.setVisibility(View.GONE);
                controlButton.setVisibility(VISIBLE);
                error.setVisibility(GONE);

                // Playing restarts the progress tick and hides the controls after 1,200 ms, sooner
                // than DEFAULT_TIMEOUT.
                messageHandler.removeMessages(MSG_SHOW_PROGRESS);
                messageHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
                updatePlayPauseButton();
                hideAfterDelay(1200);
                break;
            case STATE_PAUSED:
                loading.setVisibility(View.GONE);
                controlButton.setVisibility(VISIBLE);
                error.setVisibility(GONE);

                // Paused stops the position tick and restarts the buffer tick; show(0) cancels any
                // pending fade, and canHideControls keeps the controls up while paused.
                messageHandler.removeMessages(MSG_SHOW_PROGRESS);
                messageHandler.removeMessages(MSG_SHOW_BUFFER_PROGRESS);
                messageHandler.sendEmptyMessage(MSG_SHOW_BUFFER_PROGRESS);
                updatePlayPauseButton();
                // show() sends one progress tick, which stops on its own because the player is not
                // playing.
                show(0);
                break;
            case STATE_PLAYBACK_COMPLETED:
                loading.setVisibility(View.GONE);
                controlButton.setVisibility(VISIBLE);
                error.setVisibility(GONE);

                updatePlayPauseButton();
                show(0);
                // Runs after show(0), which can call updateProgress, so the bar and both labels
                // end at the full duration rounded up even if the reported position stops short of
                // it.
                setCompletedProgress();
                break;
            // The control buttons keep their visibility here. hide() succeeds because playState is
            // already STATE_ERROR, and show() refuses to run in this state.
            case STATE_ERROR:
                loading.setVisibility(View.GONE);
                error.setVisibility(View.VISIBLE);
                hide();
                // Comes after hide(), which hides the system UI in fullscreen, so the system UI
                // ends up visible beside the error view.
                if (isFullScreen) {
                    fullScreenHelper.showSystemUi();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A positive timeout replaces any pending fade-out; zero or less cancels it and hides at once.
     * Unlike show(), this does not check touch exploration.
     */
    private void hideAfterDelay(int timeout) {
        if (timeout > 0) {
            messageHandler.removeMessages(MSG_FADE_OUT);
            Message msg = messageHandler.obtainMessage(MSG_FADE_OUT);
            messageHandler.sendMessageDelayed(msg, timeout);
        } else {
            messageHandler.removeMessages(MSG_FADE_OUT);
            hide();
        }
    }

    /**
     * Input is whole seconds: 3,725 gives 1:02:05 and 125 gives 02:05; the hour field appears only
     * when hours is above zero.
     */
    private String formatTime(int totalSeconds) {
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Makes the controller focusable so dispatchKeyEvent receives keys, while
     * FOCUS_AFTER_DESCENDANTS lets the child buttons take focus first.
     */
    private void initFocus() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        requestFocus();
    }

    /**
     * Reports the click, then shows the popup at the anchor's top-left corner. isResolutionShowing
     * is set before hide() so the controls go away but fullscreen system UI stays up.
     */
    private void showResolutionPopup() {
        playerProxyDispatcher.onPlayerControl(PlayerControl.CLICK_RESOLUTION, null);
        if (resolutionPopup == null) {
            resolutionPopup = new ResolutionPopup(context, resolutionList);
            resolutionPopup.setResolutionChangeListener(new ResolutionChangeListener() {
                @Override
                public void onResolutionChanged(String resolution) {
                    // The popup's callback clears the flag and hides the controls; a null
                    // resolution only closes, while a non-null one is reported and forwarded to
                    // the registered listener.
                    isResolutionShowing = false;
                    hide();
                    if (resolution != null) {
                        playerProxyDispatcher.onPlayerControl(PlayerControl.CHANGE_RESOLUTION, resolution);
                        if (resolutionChangeListener != null) {
                            resolutionChangeListener.onResolutionChanged(resolution);
                        }
                    }
                }
            });
        }
        resolutionPopup.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        isResolutionShowing = true;
        hide();
    }

    @Override
    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Paused, completed and dragging states keep the controls on screen, which turns hide() and
     * the fade-out message into no-ops.
     */
    private boolean canHideControls() {
        return playState != STATE_PAUSED
                && playState != STATE_PLAYBACK_COMPLETED
                && !isDragging;
    }

    private boolean isNotErrorState() {
        return playState != STATE_ERROR;
    }

    /**
     * This only disables controls the player cannot use and never re-enables them;
     * setEnabled(true) does the enabling and then calls this, so unsupported controls stay off. An
     * IncompatibleClassChangeError from the capability calls is swallowed, leaving the buttons as
     * they were.
     */
    private void updateEnabledStates() {
        try {
            if (pauseButton != null && !player.canPause()) {
                pauseButton.setEnabled(false);
            }

            if (rewindButton != null && !player.canSeekBackward()) {
                rewindButton.setEnabled(false);
            }

            if (fastForwardButton != null && !player.canSeekForward()) {
                fastForwardButton.setEnabled(false);
            }

            // The progress bar is disabled only when neither seek direction is supported.
            if (progressBar != null && !player.canSeekBackward() && !player.canSeekForward()) {
                progressBar.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError e) {
        }
    }

    /**
     * Converts milliseconds to whole seconds rounding up: position 12,001 ms shows 13 s and
     * duration 95,500 ms shows 96 s. It returns the raw millisecond position for the tick delay,
     * or 0 when there is no player or a drag is in progress.
     */
    private int updateProgress() {
        if (player != null && !isDragging) {
            int position = player.getCurrentPosition();
            int currentTime = (int) Math.ceil(position * 1.0 / 1000);
            int duration = (int) Math.ceil(player.getDuration() * 1.0 / 1000);

            if (progressBar != null) {
                // The bar's max is kept equal to the duration in seconds, which is the unit the
                // seek listener converts back from.
                if (progressBar.getMax() != duration) {
                    progressBar.setMax(duration);
                }

                // With a duration of zero or less the bar's primary progress is left untouched,
                // while the labels still update.
                if (player.getDuration() > 0) {
                    progressBar.setProgress(currentTime);
                }

                updateBufferProgress();
            }

            if (durationView != null) {
                durationView.setText(formatTime(duration));
            }

            if (currentTimeView != null) {
                currentTimeView.setText(formatTime(currentTime));
            }

            Log.d(LOGTAG, "setProgress: time=" + formatTime(currentTime));
            return position;
        }

        return 0;
    }

    /**
     * Pins the bar and both labels to the duration, rounded up to whole seconds, once playback has
     * completed.
     */
    private void setCompletedProgress() {
        int duration = (int) Math.ceil(player.getDuration() * 1.0 / 1000);

        progressBar.setProgress(duration);
        String timeString = formatTime(duration);

        if (durationView != null) {
            durationView.setText(timeString);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
        Log.d(LOGTAG, "setProgress adjustCompletedProgress: time=" + timeString);
    }

    /**
     * Buffered seconds come from a rounded duration and the buffer percentage with integer
     * division: a 95,400 ms duration rounds to 95, and at 40% the secondary progress is 95 * 40 /
     * 100 = 38.
     */
    private void updateBufferProgress() {
        if (player != null && !isDragging) {
            int duration = (int) Math.round(player.getDuration() / 1000.0);
            int percent = player.getBufferPercentage();

            progressBar.setSecondaryProgress(duration * percent / 100);
        }
    }

    /**
     * Completion takes priority and shows the replay icon even though the player is not playing;
     * the method does nothing until the controller view has been inflated.
     */
    private void updatePlayPauseButton() {
        if (controllerView != null && pauseButton != null) {
            if (playState == STATE_PLAYBACK_COMPLETED) {
                pauseButton.setImageResource(R.drawable.player_btn_replay_selector);
                pauseButton.setContentDescription(replayDescription);
            } else if (player.isPlaying()) {
                pauseButton.setImageResource(R.drawable.player_btn_pause_selector);
                pauseButton.setContentDescription(pauseDescription);
            } else {
                pauseButton.setImageResource(R.drawable.player_btn_play_selector);
                pauseButton.setContentDescription(playDescription);
            }
        }
    }

    /**
     * The event is reported before the player is driven, and a start from the completed state is
     * reported as REPLAY_PLAY instead of START_PLAY; both use player.start().
     */
    private void togglePlayback() {
        if (player.isPlaying()) {
            playerProxyDispatcher.onPlayerControl(PlayerControl.PAUSE_PLAY, null);
            player.pause();
        } else {
            if (playState == STATE_PLAYBACK_COMPLETED) {
                playerProxyDispatcher.onPlayerControl(PlayerControl.REPLAY_PLAY, null);
            } else {
                playerProxyDispatcher.onPlayerControl(PlayerControl.START_PLAY, null);
            }
            player.start();
        }

        updatePlayPauseButton();
    }

    /**
     * Each button gets its listener, and stays disabled while that listener is null.
     */
    private void updateNavigationButtons() {
        if (this.nextButton != null) {
            this.nextButton.setOnClickListener(nextClickListener);
            this.nextButton.setEnabled(nextClickListener != null);
        }

        if (this.prevButton != null) {
            this.prevButton.setOnClickListener(prevClickListener);
            this.prevButton.setEnabled(prevClickListener != null);
        }
    }

    /**
     * Reports the direction of the switch before performing it.
     */
    private void toggleFullScreenMode() {
        if (isFullScreen) {
            playerProxyDispatcher.onPlayerControl(PlayerControl.EXIT_FULLSCREEN, null);
            exitFullScreen();
        } else {
            playerProxyDispatcher.onPlayerControl(PlayerControl.ENTER_FULLSCREEN, null);
            enterFullScreen();
        }
    }

    /**
     * Inflated with a null root, so the XML root's layout params are dropped; setAnchorView adds
     * it with MATCH_PARENT params.
     */
    protected View createControllerView(LayoutInflater layoutinflater) {
        controllerView = layoutinflater.inflate(R.layout.player_controller, null);
        bindControls(controllerView);
        return controllerView;
    }

    /**
     * Posting moves updateState onto the handler's thread and behind messages already queued, so
     * player callbacks from other threads can report state through here.
     */
    @Override
    public void postState(final int newState) {
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                updateState(newState);
            }
        });
    }

    /**
     * An explicit player overrides the default one until restoreDefaultPlayer. A null argument
     * fails the instanceof test and throws as well.
     */
    public void setPlayer(MediaController.MediaPlayerControl mediaPlayerControl) {
        if (!(mediaPlayerControl instanceof IjkPlayerControl)) {
            throw new IllegalArgumentException("[" + mediaPlayerControl + "] must be a instance of IjkMediaController.IjkPlayerControl");
        }
        this.explicitPlayer = (IjkPlayerControl) mediaPlayerControl;
        this.player = this.explicitPlayer;
    }

    /**
     * Kept in a field so updateState can switch it on and off.
     */
    public View createLoadingView(LayoutInflater layoutinflater) {
        loadingView = layoutinflater.inflate(R.layout.player_loading_layout, null);
        return loadingView;
    }

    @Override
    public void show(int timeout) {
        // Does nothing in the error state, and the progress and focus work in the next block runs
        // only on a hidden-to-shown change once an anchor is set.
        if (isNotErrorState()) {
            if (!this.isShowing && this.anchorView != null) {
                updateProgress();
                if (pauseButton != null) {
                    pauseButton.requestFocus();
                }

                this.updateEnabledStates();
                setVisibility(View.VISIBLE);
                this.isShowing = true;
                if (isFullScreen) {
                    fullScreenHelper.showSystemUi();
                }
            }

            updatePlayPauseButton();
            requestFocus();

            // The progress tick is restarted on every call, even when the controls were already
            // showing.
            messageHandler.removeMessages(MSG_SHOW_PROGRESS);
            messageHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);

            // A positive timeout schedules a fade unless touch exploration is on, in which case
            // any pending fade is left as it is; zero cancels the fade so the controls stay until
            // hide(); a negative value changes nothing.
            if (timeout > 0 && !accessibilityManager.isTouchExplorationEnabled()) {
                this.messageHandler.removeMessages(MSG_FADE_OUT);
                Message msg = this.messageHandler.obtainMessage(MSG_FADE_OUT);
                messageHandler.sendMessageDelayed(msg, timeout);
            } else if (timeout == 0) {
                messageHandler.removeMessages(MSG_FADE_OUT);
            }
        }
    }

    @Override
    public boolean isFullScreen() {
        return isFullScreen;
    }

    /**
     * The layout must contain R.id.player_retry; a tap reports RETRY_PLAY and then asks the player
     * to retry.
     */
    public View createErrorView(LayoutInflater layoutinflater) {
        errorView = layoutinflater.inflate(R.layout.player_error_layout, null);
        retryView = errorView.findViewById(R.id.player_retry);
        retryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playerProxyDispatcher.onPlayerControl(PlayerControl.RETRY_PLAY, null);
                player.retry();
            }
        });

        return errorView;
    }

    @Override
    public void enterFullScreen() {
        // The isFullScreen guard makes repeated calls no-ops. The context must be an Activity,
        // since it is cast to set the orientation.
        if (!isFullScreen) {
            // The player is prepared before the orientation change and the FullScreenHelper swap.
            player.prepareFullScreen();
            Activity activity = (Activity) getContext();
            activity.setRequestedOrientation(fullScreenOrientation);

            fullScreenHelper = new FullScreenHelper(activity, anchorView, controlContainer, this);
            // Passes true when the state is paused, completed or error.
            fullScreenHelper.enterFullScreen(
                    playState == STATE_PAUSED
                            || playState == STATE_PLAYBACK_COMPLETED
                            || playState == STATE_ERROR);
            isFullScreen = true;
            playerProxyDispatcher.onEnterFullScreen(true);

            Resources res = getResources();
            topContainer.setVisibility(View.VISIBLE);
            topShade.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            // The resolution button appears only when there are at least two options.
            if (resolutionList != null && resolutionList.size() > 1) {
                resolutionButton.setVisibility(View.VISIBLE);
            }
            screenModeButton.setImageResource(R.drawable.player_btn_exit_fullscreen);

            // The pause button grows to the fullscreen dimensions; exitFullScreen restores the
            // normal ones.
            ViewGroup.LayoutParams params = pauseButton.getLayoutParams();
            params.width = res.getDimensionPixelSize(
                    R.dimen.player_control_button_width_fullscreen);
            params.height = res.getDimensionPixelSize(
                    R.dimen.player_control_button_height_fullscreen);
            pauseButton.setLayoutParams(params);

            this.requestFocus();
        }
    }

    @Override
    public void exitFullScreen() {
        if (isFullScreen) {
            // An open resolution popup is dismissed before the layout leaves fullscreen.
            if (resolutionPopup != null) {
                resolutionPopup.dismiss();
            }
            player.restoreFromFullScreen();
            // isFullScreen is cleared and the helper dropped, so show() and hide() stop calling
            // it; portrait is requested regardless of the orientation before fullscreen.
            isFullScreen = false;
            fullScreenHelper.exitFullScreen();
            fullScreenHelper = null;
            Activity activity = (Activity) getContext();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            playerProxyDispatcher.onEnterFullScreen(false);

            Resources res = getResources();
            topContainer.setVisibility(View.GONE);
            topShade.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            resolutionButton.setVisibility(View.GONE);
            screenModeButton.setImageResource(R.drawable.player_btn_enter_fullscreen);

            ViewGroup.LayoutParams params = pauseButton.getLayoutParams();
            params.width = res.getDimensionPixelSize(R.dimen.player_control_button_width);
            params.height = res.getDimensionPixelSize(R.dimen.player_control_button_height);
            pauseButton.setLayoutParams(params);
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtil.logDebugTagged(LOGTAG, "dispatchKeyEvent event=" + event);
        boolean isKeyDown = false;
        int keyCode = event.getKeyCode();
        if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
            isKeyDown = true;
        }

        // Back exits fullscreen when in fullscreen; otherwise it falls to the general branch
        // below, which shows the controls and passes it on.
        if (keyCode == KeyEvent.KEYCODE_BACK && isKeyDown && isFullScreen) {
            this.exitFullScreen();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (isKeyDown) {
                this.togglePlayback();
                show(DEFAULT_TIMEOUT);

                if (this.pauseButton != null) {
                    this.pauseButton.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            // Play, pause and stop keys drive the player directly without reporting to
            // playerProxyDispatcher, unlike togglePlayback.
            if (isKeyDown && !this.player.isPlaying()) {
                this.player.start();
                this.updatePlayPauseButton();
                show(DEFAULT_TIMEOUT);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            if (isKeyDown && this.player.isPlaying()) {
                this.player.pause();
                this.updatePlayPauseButton();
                show(DEFAULT_TIMEOUT);
            }
            return true;
        } else if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                && keyCode != KeyEvent.KEYCODE_VOLUME_UP
                && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE
                && keyCode != KeyEvent.KEYCODE_CAMERA) {
            // Menu hides the controls on key down and is consumed; any other key shows the
            // controls and is still passed to super.
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (isKeyDown) {
                    hide();
                }
            } else {
                show(DEFAULT_TIMEOUT);
                return super.dispatchKeyEvent(event);
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean isShowing() {
        return this.isShowing;
    }

    /**
     * Refused while paused, completed or dragging, and before an anchor is set. In fullscreen the
     * system UI is hidden even if the controls were already hidden, unless the resolution popup is
     * open, and focus returns to the anchor.
     */
    @Override
    public void hide() {
        if (canHideControls() && anchorView != null) {
            if (this.isShowing) {
                // Both ticks are cancelled with the visibility change so no refresh runs while
                // hidden.
                try {
                    messageHandler.removeMessages(MSG_SHOW_PROGRESS);
                    messageHandler.removeMessages(MSG_SHOW_BUFFER_PROGRESS);
                    setVisibility(View.GONE);
                } catch (IllegalArgumentException e) {
                    Log.w("MediaController", "already removed");
                }

                this.isShowing = false;
            }
            if (isFullScreen && !isResolutionShowing) {
                fullScreenHelper.hideSystemUi();
            }

            anchorView.requestFocus();
        }
    }

    /**
     * The active player becomes the one from setMediaPlayer, which is null if that was never
     * called.
     */
    public void restoreDefaultPlayer() {
        this.player = this.defaultPlayer;
        this.explicitPlayer = null;
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return IjkMediaController.class.getName();
    }

    /**
     * Binds again only when a controller view has already been created by createControllerView.
     */
    @Override
    public void onFinishInflate() {
        if (this.controllerView != null) {
            this.bindControls(this.controllerView);
        }
    }

    /**
     * Any trackball movement shows the controls; returning false leaves the event unconsumed.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        this.show(DEFAULT_TIMEOUT);
        return false;
    }

    /**
     * The anchor must be a ViewGroup, and a player must already be set because its initial state
     * is posted here. removeAllViews() keeps repeated calls from stacking controller views. This
     * controller and the loading and error views leave their parent first, and the loading and
     * error views are created and added to the anchor again on each call.
     */
    @Override
    public void setAnchorView(View view) {
        // The layout listener moves from the old anchor to the new one, and the touch listener is
        // set on the new anchor.
        if (this.anchorView != null) {
            this.anchorView.removeOnLayoutChangeListener(anchorLayoutListener);
        }
        this.anchorView = view;
        if (this.anchorView != null) {
            this.anchorView.addOnLayoutChangeListener(anchorLayoutListener);
            this.anchorView.setOnTouchListener(touchListener);
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        removeAllViews();
        for (View old : new View[] {this, this.loadingView, this.errorView}) {
            if (old != null && old.getParent() != null) {
                ((ViewGroup) old.getParent()).removeView(old);
            }
        }
        // Views are added in this order, so the loading view draws over the controller and the
        // error view draws over both.
        addView(this.createControllerView(inflater), frameParams);
        ((ViewGroup) anchorView).addView(this);

        View loadingView = createLoadingView(inflater);
        ((ViewGroup) anchorView).addView(loadingView);
        View errorView = createErrorView(inflater);
        ((ViewGroup) anchorView).addView(errorView);

        // The initial state is applied through the handler after these views are attached, so
        // updateState finds the new loading and error views.
        postState(player.getInitializeState());
    }

    /**
     * Prev and next stay disabled without a click listener. updateEnabledStates runs after the
     * enabling so controls the player cannot use are switched back off.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }

        if (fastForwardButton != null) {
            fastForwardButton.setEnabled(enabled);
        }

        if (rewindButton != null) {
            rewindButton.setEnabled(enabled);
        }

        if (nextButton != null) {
            nextButton.setEnabled(enabled && nextClickListener != null);
        }

        if (prevButton != null) {
            prevButton.setEnabled(enabled && prevClickListener != null);
        }

        if (progressBar != null) {
            progressBar.setEnabled(enabled);
        }

        updateEnabledStates();
        super.setEnabled(enabled);
    }

    /**
     * If the menu container already exists its contents are rebuilt, and a null callback just
     * empties it; otherwise bindControls builds the menu later.
     */
    public void setFullScreenMenuCallback(FullScreenMenuCallback callback) {
        fullScreenMenuCallback = callback;
        if (topMenuContainer != null) {
            topMenuContainer.removeAllViews();
            if (fullScreenMenuCallback != null) {
                fullScreenMenuCallback.onCreateMenu(topMenuContainer);
            }
        }
    }

    /**
     * Only landscape and reverse landscape are accepted; other values are ignored. A changed value
     * is applied at once while in fullscreen.
     */
    @Override
    public void setFullScreenOrientation(int orientation) {
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                int old = fullScreenOrientation;
                fullScreenOrientation = orientation;
                if (isFullScreen && old != orientation) {
                    Activity activity = (Activity) getContext();
                    activity.setRequestedOrientation(orientation);
                }
                break;
        }
    }

    /**
     * Sets the fallback player, which becomes active only when no explicit player is set; the icon
     * refresh uses whichever player is active.
     */
    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl newPlayer) {
        if (!(newPlayer instanceof IjkPlayerControl)) {
            throw new IllegalArgumentException("[" + newPlayer + "] must be a instance of IjkMediaController.IjkPlayerControl");
        }
        this.defaultPlayer = (IjkPlayerControl) newPlayer;
        if (this.explicitPlayer == null) {
            this.player = defaultPlayer;
        }
        updatePlayPauseButton();
    }

    /**
     * The listener receives only non-null resolutions chosen in the popup.
     */
    public void setOnResolutionChangeListener(ResolutionChangeListener listener) {
        resolutionChangeListener = listener;
    }

    public void setPlayerProxyDispatcher(PlayerEventLogger playerProxyDispatcher) {
        this.playerProxyDispatcher = playerProxyDispatcher;
    }

    /**
     * Outside fullscreen the list is just stored, and enterFullScreen checks it; this method can
     * show the button but does not hide it.
     */
    public void setResolutionList(List<ResolutionOption.ResolutionItem> resolutions) {
        resolutionList = resolutions;
        if (isFullScreen && resolutionList.size() > 1) {
            resolutionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stored so bindControls can apply it if the title view is not inflated yet.
     */
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Adds retry, fullscreen preparation and restore, and the initial state code to the standard
     * controls; getInitializeState must return one of the STATE_ codes, since setAnchorView posts
     * it as playState.
     */
    public interface IjkPlayerControl extends MediaController.MediaPlayerControl {

        void retry();

        void prepareFullScreen();

        void restoreFromFullScreen();

        int getInitializeState();
    }
}
