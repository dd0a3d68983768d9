/*
 * Plays a video in an IjkVideoView added to a given container, with an IjkMediaController for the
 * on-screen controls, orientation handling, headset-unplug pausing and a PlayerHelper. createView
 * builds these parts and calls startPlayback, which either plays the url directly or first asks
 * SniffingCache for a playable stream; the sniff callback then passes the resolved url, its
 * request headers and the resolution list to initPlayInfo. pause and resume share stateBeforeStop,
 * so playback restarts only if it was running when paused. destroy cancels any sniff still running
 * and releases the view and native profiling started in createView.
 */
package com.obmeria.playerlibrary.ijkplayer;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.taldatec.common.logging.LogUtil;
import com.obmeria.playerlibrary.BasePlayer;
import com.obmeria.playerlibrary.FullScreenMenuCallback;
import com.obmeria.playerlibrary.PlayInfo.PlayerSource;
import com.obmeria.playerlibrary.PlayerEventLogger;
import com.obmeria.playerlibrary.PlayerState;
import com.obmeria.playerlibrary.ScreenOrientationController;
import com.obmeria.playerlibrary.ijkplayer.controller.HeadsetReceiverManager;
import com.obmeria.playerlibrary.ijkplayer.controller.IjkMediaController;
import com.obmeria.playerlibrary.ijkplayer.controller.IjkMediaController.IjkPlayerControl;
import com.obmeria.playerlibrary.ijkplayer.controller.IjkPlayerControlProxy;
import com.obmeria.playerlibrary.ijkplayer.controller.PlayerHelper;
import com.obmeria.playerlibrary.ijkplayer.controller.ResolutionChangeListener;
import com.obmeria.playerlibrary.ijkplayer.controller.ResolutionOption.ResolutionItem;
import com.obmeria.playerlibrary.ijkplayer.media.IjkVideoView;
import com.obmeria.playerlibrary.sniffer.AbstractSniffer;
import com.obmeria.playerlibrary.sniffer.ResolutionInfo;
import com.obmeria.playerlibrary.sniffer.SniffCallback;
import com.obmeria.playerlibrary.sniffer.SniffingCache;
import com.obmeria.playerlibrary.sniffer.SniffingInfo;
import com.obmeria.playerlibrary.sniffer.common.CommonInfo;
import com.obmeria.playerlibrary.sniffer.format.FormatInfo;
import com.obmeria.playerlibrary.sniffer.youtube.MediaInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkPlayerView extends BasePlayer {

	private IjkVideoView videoView;
	private IjkMediaController mediaController;
	private ControllerListener controllerListener;
	private ScreenOrientationController orientationController;
	private HeadsetReceiverManager headsetReceiver;

	/**
	 * Latest sniff request; kept so a new request or destroy can cancel it.
	 */
	private AbstractSniffer sniffTask;

	/**
	 * Set to PLAYING by pause only when the video was playing, and cleared by resume once it
	 * restarts playback.
	 */
	private PlayerState stateBeforeStop;
	private PlayerHelper playerHelper;
	private SniffingCache sniffer = SniffingCache.getInstance();

	public IjkPlayerView(Activity activity) {
		super(activity);
	}
	
	/**
	 * Runs from a sniff callback: fills the controller's resolution menu, wires resolution
	 * switching to the same list and headers, sets the stream and starts it unless the player is
	 * paused.
	 */
	private void initPlayInfo(SniffingInfo sniffingInfo, List<ResolutionInfo> resolutions) {
		
		// the player may have been destroyed while sniffing was still running, then do not start
		if (destroyed) {
			return;
		}
		
		final Uri uri = Uri.parse(sniffingInfo.getUrl());
		final List<ResolutionItem> itemList = new ArrayList<ResolutionItem>();
		
		// Sorts the caller's list in place by quality ordinal, higher first: ordinals 0, 2, 1 end
		// up as 2, 1, 0. switchResolution later searches this same sorted list.
		Collections.sort(resolutions, new Comparator<ResolutionInfo>() {
			@Override
			public int compare(ResolutionInfo res1, ResolutionInfo res2) {
				// Comparing from the largest to the smallest so reverse the order

				return res2.quality.ordinal() - res1.quality.ordinal();
			}
		});
		
		for (ResolutionInfo resolution : resolutions) {
			ResolutionItem item = new ResolutionItem();
			item.name = resolution.name;
			// An item is marked selected when its url equals the sniffed url; if none match, no
			// item is selected.
			item.selected = sniffingInfo.getUrl().equals(resolution.url);
			itemList.add(item);
		}
		mediaController.setResolutionList(itemList);
		
		final Map<String, String> headers = sniffingInfo.getRequestHeaders();
		
		mediaController.setOnResolutionChangeListener(new ResolutionChangeListener() {
			@Override
			public void onResolutionChanged(String resolution) {
				// The listener holds the sorted list and the headers, so a switch reuses the
				// headers of the original sniff.
				switchResolution(resolutions, resolution, headers);
			}
		});
		
		videoView.setVideoURI(uri, headers);
		
		// When paused the source is still set but not started; resume only restarts it if pause
		// had recorded PLAYING.
		if (paused) {
			LogUtil.logDebugTagged(tag, "initPlayInfo, but stub is stopping");
		} else {
			LogUtil.logDebugTagged(tag, "initPlayInfo, start");
			videoView.start();
		}
	}
	
	/**
	 * Find info corresponding to the selected resolution and switch to that one
	 */
	private void switchResolution(List<ResolutionInfo> resolutions, String name, Map<String, String> headers) {
		ResolutionInfo selectedItem = null;
		for (ResolutionInfo res : resolutions) {
			if (res.name.equals(name)) {
				selectedItem = res;
				break;
			}
		}
		if (selectedItem != null) {
			videoView.prepareForSourceChange();
			mediaController.postState(0);
			if (videoView.isPlaying()) {
				// The position is read before setVideoURI replaces the source, then reapplied with
				// seekTo on the new url.
				int curPos = videoView.getCurrentPosition();
				videoView.setVideoURI(Uri.parse(selectedItem.url), headers);
				videoView.seekTo(curPos);
			} else if (videoView.isInPlaybackState()){
				int curPos = videoView.getCurrentPosition();
				videoView.setVideoURI(Uri.parse(selectedItem.url), headers);
				videoView.seekTo(curPos);
				videoView.start();
			} else {
				videoView.release(true);
				videoView.setVideoURI(Uri.parse(selectedItem.url), headers);
				videoView.start();
			}
		}
	}

	/**
	 * True only with a playInfo whose url is non-null and non-empty.
	 */
	private boolean hasVideoInfo() {
		return playInfo != null && !TextUtils.isEmpty(playInfo.url);
	}

	/**
	 * Also runs on retry from the controller, so it may be called more than once for the same
	 * view.
	 */
	private void startPlayback() {
		if (!hasVideoInfo()) {
			LogUtil.logDebugTagged(tag, "mVideoInfo is invalid: " + playInfo);
			// Even without a url the controller gets its player, so its retry can call
			// startPlayback again.
			mediaController.setPlayer(controllerListener);
			mediaController.postState(4);
			return;
		}
		mediaController.setTitle(playInfo.title);

		// cancel old sniffing task
		if (sniffTask != null) {
			sniffTask.cancel();
		}

		// get playable stream url
		if (playInfo.playerSource == PlayerSource.YOUTUBE) {
			// Each sniffing branch follows the same steps: attach the controller, post the same
			// state, report the start with a null result, then on success restore the default
			// player and hand the result and its resolutions to initPlayInfo, or on failure post
			// state 4 as for a missing url.
			mediaController.setPlayer(controllerListener);
			mediaController.postState(0);
			// The url is captured now; the callback still reads playInfo.playerSource when it
			// runs.
			final String url = playInfo.url;
			eventListener.onSnifferProcess(playInfo.playerSource, url, null);
			sniffTask = sniffer.sniffMedia(url, new SniffCallback<MediaInfo>() {
				@Override
				public void onResult(boolean success, MediaInfo result) {
					LogUtil.logDebugTagged(tag, "onSnifferResult success=" + success + " result=" + result);
					eventListener.onSnifferProcess(playInfo.playerSource, url, result);
					if (success) {
						mediaController.restoreDefaultPlayer();
						initPlayInfo(result, result.resolutions);
					} else {
						mediaController.postState(4);
					}
				}
			});
		} else if (playInfo.playerSource == PlayerSource.GOOGLE_DRIVER) {
			mediaController.setPlayer(controllerListener);
			mediaController.postState(0);
			final String url = playInfo.url;
			eventListener.onSnifferProcess(playInfo.playerSource, url, null);
			sniffTask = sniffer.sniffFormats(url, new SniffCallback<FormatInfo>() {
				@Override
				public void onResult(boolean success, FormatInfo result) {
					LogUtil.logDebugTagged(tag, "sniffingGoogleDrive success=" + success + " result=" + result);
					eventListener.onSnifferProcess(playInfo.playerSource, url, result);
					if (success) {
						mediaController.restoreDefaultPlayer();
						initPlayInfo(result, result.resolutions);
					} else {
						mediaController.postState(4);
					}
				}
			});
		} else if (playInfo.playerSource == PlayerSource.FACEBOOK || playInfo.playerSource == PlayerSource.INSTAGRAM) {
			mediaController.setPlayer(controllerListener);
			mediaController.postState(0);
			final String url = playInfo.url;
			eventListener.onSnifferProcess(playInfo.playerSource, url, null);
			sniffTask = sniffer.sniffCommon(url, new SniffCallback<CommonInfo>() {
				@Override
				public void onResult(boolean success, CommonInfo result) {
					LogUtil.logDebugTagged(tag, "sniffingCommon success=" + success + " result=" + result);
					eventListener.onSnifferProcess(playInfo.playerSource, url, result);
					if (success) {
						mediaController.restoreDefaultPlayer();
						initPlayInfo(result, result.resolutions);
					} else {
						mediaController.postState(4);
					}
				}
			});
		} else {
			// plain stream url, play it directly
			Uri uri = Uri.parse(playInfo.url);
			videoView.setVideoURI(uri);
			videoView.start();
		}
	}

	/**
	 * Tears down in reverse of createView; it assumes createView has run, since videoView,
	 * playerHelper and orientationController are used without null checks.
	 */
	@Override
	public void destroy() {
        super.destroy();
		if (sniffTask != null) {
			sniffTask.cancel();
		}
		if (headsetReceiver != null) {
			headsetReceiver.unregister();
		}

		// Swaps the outer event listener for a fresh logger before stopping, so events raised by
		// stopPlayback and release go to the logger.
		videoView.setPlayerProxyDispatcher(new PlayerEventLogger());
		playerHelper.detach();
		orientationController.stop();

		/* Stop playback and release resources */
		videoView.stopPlayback();
		videoView.release(true);
		// Ends the native profiling begun in createView.
		IjkMediaPlayer.native_profileEnd();
	}

	@Override
	public void createView(ViewGroup container) {
		super.createView(container);
		videoView = new IjkVideoView(activity);
		container.addView(videoView);
		// Native libraries are loaded before the first native call, native_profileBegin.
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");

		// Register HeadsetReceiver
		headsetReceiver = new HeadsetReceiverManager(activity, videoView);
		headsetReceiver.register();

		mediaController = new IjkMediaController(activity, false);
		// Passes a callback that setFullScreenMenuCallback may have stored before the view
		// existed.
		mediaController.setFullScreenMenuCallback(fullScreenMenuCallback);
		mediaController.setPlayerProxyDispatcher(eventListener);
		videoView.setMediaController(mediaController);
		videoView.setPlayerProxyDispatcher(eventListener);

		// Wraps the video view so controller calls reach it, with retry sent back to
		// startPlayback.
		controllerListener = new ControllerListener(videoView);
		orientationController = new ScreenOrientationController(activity, mediaController);
		orientationController.start();
		playerHelper = new PlayerHelper(activity, videoView);
		playerHelper.attach();
		startPlayback();
	}
	
	@Override
	public void pause() {
        super.pause();
		// Only orientationController is null-checked, while videoView is used directly, so this
		// expects createView to have run.
		if (orientationController != null) {
			orientationController.stop();
		}
		if (videoView.isPlaying()) {
			stateBeforeStop = PlayerState.PLAYING;
		}
		videoView.pause();
		LogUtil.logDebugTagged(tag, "onActivityStop PreStateBeforeActivityStop="+stateBeforeStop);
	}

	@Override
	public int getPlayerType() {
		return 3;
	}

	/** Keys go to the controller, which leaves full screen on back. */
	@Override
	public boolean handleKeyEvent(KeyEvent event) {
		return mediaController != null && mediaController.dispatchKeyEvent(event);
	}

	@Override
	public long getCurrentPosition() {
		// Returns 0 before createView has made the view; getDuration does the same.
		return videoView != null ? videoView.getCurrentPosition() : 0;
	}

	@Override
	public long getDuration() {
		return videoView != null ? videoView.getDuration(): 0;
	}

	@Override
	public void setFullScreenMenuCallback(FullScreenMenuCallback callback) {
		// Stored even when no controller exists yet, so createView can pass it on later.
		fullScreenMenuCallback = callback;
		if (mediaController != null) {
			mediaController.setFullScreenMenuCallback(fullScreenMenuCallback);
		}
	}

	@Override
	public void resume() {
        super.resume();
		if (orientationController != null) {
			orientationController.start();
		}
		LogUtil.logDebugTagged(tag, "onActivityStart PreStateBeforeActivityStop="+stateBeforeStop);
		// Restarts only when pause saw the video playing, then clears the flag so a later resume
		// without a playing pause does not restart.
		if (PlayerState.PLAYING.equals(stateBeforeStop)) {
			stateBeforeStop = null;
			videoView.start();
		}
	}

	/**
	 * Forwards controller calls to the video view through IjkPlayerControlProxy and overrides only
	 * retry, which reruns the whole start, sniffing included.
	 */
	private class ControllerListener extends IjkPlayerControlProxy {

		public ControllerListener(IjkPlayerControl player) {
			super(player);
		}

		@Override
		public void retry() {
			startPlayback();
		}
	}
}
