/*
 * Shows one video's detail page: a player on top and a list of newest comments, whose header holds
 * the title, tags, watch count and hot comments. onCreate builds the views, reads the intent, then
 * requests the detail and the first comment page. The detail callback binds the info, fills the
 * hot comments, hands share info to the share controller and starts playback. Playback is set up
 * once, guarded by detailBound, whether it is reached from that callback, from the end of the
 * shared element transition, or directly before Lollipop. A mask fades in after three seconds
 * without a touch, and touches, dialogs and snack bars hide it. A slide from the top closes the
 * page, and it is locked in full screen or when the list is not at its top.
 */
package com.obmeria.moviehunter.ui.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.SharedElementCallback;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.network.UrlUtils;
import com.taldatec.paging.DefaultPagingParams;
import com.taldatec.requester.Requester;
import com.taldatec.requester.RequesterFactory;
import com.taldatec.requester.Response;
import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.base.BaseActivity;
import com.obmeria.moviehunter.common.config.LogHeaders;
import com.obmeria.moviehunter.common.config.ServerConfig;
import com.obmeria.moviehunter.common.util.CommonUtils;
import com.obmeria.moviehunter.common.view.TagsView;
import com.obmeria.moviehunter.common.view.widget.ScrollLoadMoreListView;
import com.obmeria.moviehunter.config.AppConfig;
import com.obmeria.moviehunter.model.tag.VideoInfo;
import com.obmeria.moviehunter.share.ShareDialogController;
import com.obmeria.moviehunter.share.ShareListener;
import com.obmeria.moviehunter.share.SocialManager;
import com.obmeria.moviehunter.stat.PlayEvents;
import com.obmeria.moviehunter.stat.PlayStatStore;
import com.obmeria.moviehunter.stat.VideoStats;
import com.obmeria.moviehunter.ui.detail.comment.CommentAdapter;
import com.obmeria.moviehunter.ui.detail.comment.CommentDialog;
import com.obmeria.moviehunter.ui.detail.comment.CommentLikeEvent;
import com.obmeria.moviehunter.ui.detail.comment.CommentPostedEvent;
import com.obmeria.moviehunter.ui.detail.response.CommentList;
import com.obmeria.moviehunter.ui.detail.response.CommentListParserFactory;
import com.obmeria.moviehunter.ui.detail.response.ResponseHelper;
import com.obmeria.moviehunter.ui.detail.response.VideoDetail;
import com.obmeria.moviehunter.ui.detail.response.VideoDetailParserFactory;
import com.obmeria.moviehunter.ui.profile.RefreshState;
import com.obmeria.playerlibrary.FullScreenMenuCallback;
import com.obmeria.playerlibrary.PlayInfo;
import com.obmeria.playerlibrary.PlayerContainerView;
import com.obmeria.playerlibrary.PlayerControl;
import com.obmeria.playerlibrary.PlayerListener;
import com.obmeria.playerlibrary.PlayerState;
import com.obmeria.playerlibrary.sniffer.SniffingInfo;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrInterface;
import com.r0adkll.slidr.model.SlidrListener;
import com.r0adkll.slidr.model.SlidrPosition;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 影片详情页
 *
 */
public class VideoDetailActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
		SlidrListener, ScrollLoadMoreListView.LoadListener, ShareListener {
	private static final String TAG = VideoDetailActivity.class.getSimpleName();

	/**
	 * Message code for the delayed mask; scheduleShowMask and hideMask both remove pending
	 * messages with this code.
	 */
	private static final int WHAT_SHOW_MASK = 1;
	/**
	 * Milliseconds without a touch before the mask appears. Each call to scheduleShowMask restarts
	 * this wait.
	 */
	private static final int DELAY = 3000;

	private String videoId;
	// base info
	private DefaultPagingParams commentPager;
	/**
	 * The hot adapter is filled once from the detail response and shown inside the header. The new
	 * adapter drives the main list and grows a page at a time.
	 */
	private CommentAdapter hotCommentAdapter, newCommentAdapter;
	private VideoDetail detailResult;
	// ui info
	private View backButton, mask, headerView;
	private PlayerContainerView playerView;
	private ScrollLoadMoreListView commentList;

	private Animation fadeInAnimation;
	private TextView titleView, watchCountView;
	private TagsView tagsView;
	private SimpleDraweeView thumbView;
	private ListView hotCommentList;
	/**
	 * inFullScreen turns off mask handling and scroll locking. infoLoaded lets bindVideoInfo bind
	 * only once, detailBound lets startPlayback run only once, and once playStarted is set the
	 * back button is no longer shown again.
	 */
	private boolean inFullScreen, maskVisible, infoLoaded, playStarted, detailBound;
	// controller
	private ShareDialogController shareHelper;
	/**
	 * Controls the slide-to-close gesture from the top edge; lock() and unlock() turn it off and
	 * on.
	 */
	private SlidrInterface stickyHelper;
	/**
	 * When the delayed message fires it shows the mask through showMask().
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_SHOW_MASK:
				showMask();
				break;
			}
		}
	};

	private SocialManager socialManager;

	private CommentDialog commentDialog;
	private MoodDialog moodDialog;
	private LoginGuideDialog loginDialog;

	private VideoInfo videoInfo;
	/**
	 * Furthest playback position seen, in the player's units. onDestroy reports it together with
	 * the duration.
	 */
	private long playPosition;

	/**
	 * Puts a share button into the player's full-screen menu, which the player inflates into the
	 * given group.
	 */
	private FullScreenMenuCallback fullScreenMenuCallback = new FullScreenMenuCallback() {
		@Override
		public void onCreateMenu(ViewGroup viewGroup) {
			View root = getLayoutInflater().inflate(R.layout.player_fullscreen_menu, viewGroup, true);
			ImageButton shareButton = (ImageButton) root.findViewById(R.id.btn_share);
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatCore.logEventWithLabel("share_click_count", "fullscreen");
					share();
				}
			});
		}
	};

	private Requester.Callback commentCallback = new Requester.Callback() {
		@Override
		public void onResult(Response response) {
			if (response.success) {
				CommentList data = (CommentList) response.data;

				// Pages are appended, so a repeated offset would add the same comments twice.
				newCommentAdapter.addComments(data.comments);
				newCommentAdapter.notifyDataSetChanged();

				commentPager.setHasMore(data.hasMore);
				// The server's offset is stored so the next loadComments request continues from
				// it.
				commentPager.setManualPos(data.offset);

				// The list gets load state 0 while the server reports more pages and 2 when it
				// reports none; the failure branch passes 1.
				commentList.setLoadState(data.hasMore ? 0 : 2);

				// The footer is hidden only when the adapter reports exactly one item. Any other
				// count, zero included, shows it.
				commentList.getFooterView().setVisibility(newCommentAdapter.getCount() == 1 ? View.GONE : View.VISIBLE);
			} else {
				LogUtil.logDebug("get video comments info error");
				commentList.setLoadState(1);
			}
		}
	};

	private Requester.Callback detailCallback = new Requester.Callback() {
		@Override
		public void onResult(Response response) {
			// Passes the outcome to the base class's loading overlay before anything else, on
			// failure as well.
			setPageLoading(response.success);
			if (response.success) {
				detailResult = (VideoDetail) response.data;

				// Replaces videoInfo with a value built from the previous one and the server's
				// video. The statistics calls and startPlayback below then read this new value.
				videoInfo = VideoInfo.inheritTrackingId(videoInfo, detailResult.video);

				// Does nothing if the intent already supplied the info, because infoLoaded is then
				// set.
				bindVideoInfo(detailResult.video);

				hotCommentAdapter.addComments(detailResult.comments);
				hotCommentAdapter.notifyDataSetChanged();

				// The video is attached to the share info before it reaches the controller.
				// share() refuses until detailResult is set, so sharing always has this data.
				detailResult.shareInfo.setExtra(detailResult.video);

				shareHelper.setShareInfo(detailResult.shareInfo);

				// When the page was opened by id only, videoInfo was null until now, so this is
				// the first call that can set up playback.
				startPlayback();
			} else {
				LogUtil.logDebug("get video detail info error");
			}
		}
	};

	private PlayerListener playerListener = new PlayerListener() {
		// Starts true so the first PLAYING state records a start. COMPLETED sets it back, so a
		// replay records a new start, while pausing and resuming does not.
		private boolean playStatSent = true;

		@Override
		public void onBuffering(boolean enable) {

		}

		@Override
		public void onSeekToPosition(long position, boolean fromSeekBar) {

		}

		@Override
		public void onPlayerChosen(final PlayInfo.PlayerSource source, String tag, int result) {
			PlayEvents.trackChosen(videoInfo.videoId, source.ordinal(), result);

			// Only result 2 sets playStarted, after which hideMask() no longer brings the back
			// button back.
			if (result == 2) {
				playStarted = true;
				if (backButton != null) {
					backButton.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onSnifferProcess(PlayInfo.PlayerSource source, final String stepTag, SniffingInfo result) {
			// A null result or a successful step is ignored. A failure is recorded in the store,
			// the events and the video stats, with the message prefixed by "sniffer: ".
			if (result != null && !result.success) {
				PlayStatStore.getInstance().recordError(videoInfo);
				final String error = "sniffer: " + result.message;
				PlayEvents.trackError(videoInfo.videoId, error);
				VideoStats.reportVideoPlayFail(videoInfo.trackingId, error);
			}
		}

		@Override
		public void onPlayerControl(PlayerControl control, Object param) {
			switch (control) {
			case CLICK_RESOLUTION:
				StatCore.logEventWithLabel("play_clk_reso", videoInfo.videoId);
				break;
			case CHANGE_RESOLUTION:
				// Concatenating turns the parameter into text, giving "null" when it is null.
				PlayEvents.trackChangeResolution(videoInfo.videoId, "" + param);
				break;
			case PAUSE_PLAY:
				StatCore.logEventWithLabel("play_pause_id", videoInfo.videoId);
				break;
			case RETRY_PLAY:
				StatCore.logEventWithLabel("play_retry_id", videoInfo.videoId);
				break;
			case REPLAY_PLAY:
				PlayStatStore.getInstance().recordClick(videoInfo);
				break;
			default:
				break;
			}
		}

		@Override
		public void onPlayerStateChange(PlayerState state, Object param) {
			switch (state) {
			case PLAYING:
				if (playStatSent) {
					playStatSent = false;
					PlayStatStore.getInstance().recordStart(videoInfo);
				}
				break;
			case COMPLETED:
				playStatSent = true;

				PlayStatStore.getInstance().recordComplete(videoInfo);

				break;
			case ERROR:
				PlayStatStore.getInstance().recordError(videoInfo);
				// The player's parameter is prefixed with "player: " so these reports can be told
				// apart from sniffer failures.
				final String error = "player: " + param;
				PlayEvents.trackError(videoInfo.videoId, error);
				VideoStats.reportVideoPlayFail(videoInfo.trackingId, error);
				break;
			default:
				break;
			}
			// remember the furthest position reached for the play time statistics
			if (state != PlayerState.PREPARING) {
				// Math.max keeps the furthest point. For example, after reaching 40000 and seeking
				// back to 10000 the value stays 40000. PREPARING is skipped, when the position may
				// not be valid yet.
				playPosition = Math.max(playPosition, playerView.getCurrentPosition());
			}
		}

		@Override
		public void onEnterFullScreen(boolean fullScreen) {
			LogUtil.logDebugTagged(TAG, "onEnterFullScreen : " + fullScreen);

			// Read by dispatchTouchEvent and onScrollStateChanged, which do nothing while this is
			// true.
			inFullScreen = fullScreen;

			if (fullScreen) {
				StatCore.logEventWithLabel("play_full_ids", videoInfo.videoId);

				backButton.setVisibility(View.GONE);

				// The slide-to-close gesture is blocked in full screen. On leaving full screen it
				// is unlocked only if the header is at the top, the same rule onScrollStateChanged
				// applies.
				stickyHelper.lock();
			} else {
				// Leaving full screen starts a fresh three-second wait before the mask appears.
				hideMask();
				scheduleShowMask();
				if (headerView.getTop() == 0) {
					stickyHelper.unlock();
				}
			}
		}
	};

	private void setupViews() {
		// The order matters: commentList must be found before initHeader adds the header to it,
		// and initViews and the Slidr attach run after the layout is set.
		setContentView(R.layout.activity_video_detail);

		// The callback starts playback once the entering shared element transition ends.
		ActivityCompat.setEnterSharedElementCallback(this, sharedElementCallback);

		mask = findView(R.id.mask);

		playerView = (PlayerContainerView) findView(R.id.player_container_view);

		playerView.setFullScreenMenuCallback(fullScreenMenuCallback);

		playerView.setPlayerProxyListener(playerListener);

		View addMood = findView(R.id.mood_btn);
		View makeComment = findView(R.id.comments_input);

		addMood.setOnClickListener(this);
		makeComment.setOnClickListener(this);

		commentList = (ScrollLoadMoreListView) findView(R.id.list_view);
		commentList.setOnLoadListener(this);
		commentList.setOnScrollListener(this);

		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		initHeader();

		fadeInAnimation = new AlphaAnimation(0, 1);
		fadeInAnimation.setDuration(350);

		initViews();

		initScrollHelper();
	}

	private void initScrollHelper() {
		if (stickyHelper == null) {
			// The gesture starts within the top 18% of the screen, and the page closes past a
			// quarter of the height or above the velocity threshold. The scrim fades from 0.8
			// black to clear.
			stickyHelper = Slidr.attach(this, new SlidrConfig.Builder().position(SlidrPosition.TOP).sensitivity(1.0f).scrimColor(Color.BLACK).scrimStartAlpha(0.8f)
					.scrimEndAlpha(0.f).velocityThreshold(6.f).distanceThreshold(0.25f).edgeSize(.18f)
					.listener(this).build());
		}
	}

	private void initHeader() {
		// Inflated without a parent and added as the list header. thumbView, by contrast, is found
		// in the activity layout.
		headerView = LayoutInflater.from(this).inflate(R.layout.activity_video_detail_header, null);
		titleView = (TextView) headerView.findViewById(R.id.video_title);
		watchCountView = (TextView) headerView.findViewById(R.id.watch_count);
		headerView.findViewById(R.id.share_btn).setOnClickListener(this);
		tagsView = (TagsView) headerView.findViewById(R.id.tags_container);
		thumbView = (SimpleDraweeView) findView(R.id.video_thumb);
		hotCommentList = (ListView) headerView.findViewById(R.id.hot_comments_list);

		// Added before initData calls setAdapter; older Android versions throw if a header is
		// added after the adapter.
		commentList.addHeaderView(headerView);
	}

	private void showCommentDialog() {
		// Created lazily and reused; show() and hideMask() run only when the dialog is not
		// already on screen.
		if (commentDialog == null) {
			// Created lazily and reused, so it keeps its state between openings.
			commentDialog = new CommentDialog(this, videoId);
		}

		if (!commentDialog.isShowing()) {
			commentDialog.show();

			hideMask();
		}
	}

	private void showMoodDialog() {
		if (moodDialog == null) {
			moodDialog = new MoodDialog(this, videoId);
		}

		if (!moodDialog.isShowing()) {
			moodDialog.show();

			hideMask();
		}
	}

	private void showLoginDialog() {
		if (loginDialog == null) {
			// The passive login count is logged only when the dialog actually appears, not on
			// repeated taps while it is open.
			loginDialog = new LoginGuideDialog(this, socialManager);
		}

		if (!loginDialog.isShowing()) {
			loginDialog.show();

			StatCore.logEvent("login_passive_count");
		}
	}

	private void share() {
		// Until the detail arrives, tapping share only shows a three-second message. The snack bar
		// override also hides the mask.
		if (detailResult != null) {
			shareHelper.share();
			// statistics
			StatCore.logEventWithLabel("share_click_count", "detail");
		} else {
			getSnackBar().setMessage(getString(R.string.loading_detail_data));
			showSnackBar(3);
		}
	}

	// show & hide mask
	private void scheduleShowMask() {
		// Removing first keeps at most one pending message. With two touches two seconds apart,
		// the mask appears three seconds after the second.
		uiHandler.removeMessages(WHAT_SHOW_MASK);
		uiHandler.sendEmptyMessageDelayed(WHAT_SHOW_MASK, DELAY);
	}

	private void showMask() {
		// The visibility check keeps repeated calls from restarting the fade-in on a mask that is
		// already shown.
		if (mask.getVisibility() != View.VISIBLE) {
			mask.setVisibility(View.VISIBLE);
			mask.startAnimation(fadeInAnimation);

			backButton.setVisibility(View.GONE);

			maskVisible = true;
		}
	}

	private void hideMask() {
		// Also cancels any pending show, so the mask stays hidden until the next schedule.
		maskVisible = false;
		mask.setVisibility(View.GONE);
		if (!playStarted) {
			backButton.setVisibility(View.VISIBLE);
		}

		uiHandler.removeMessages(WHAT_SHOW_MASK);
	}

	// shareinfo
	private void requestShareInfo() {
		// Tells the server about a completed share by posting the video id as resid. The response
		// is only checked and logged.
		Requester requester = RequesterFactory.create(null);
		LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
		LogHeaders.addLogParams(this, headers);
		LogHeaders.addReferer(headers);
		Map<String,String> body = new LinkedHashMap<>();
		body.put("resid", videoId);
		String url = UrlUtils.buildUrlWithParams(ServerConfig.defaultApiBaseUrl, "/Video/Share");
		LogUtil.logDebugTagged(TAG, "url:" + url);
		// do request
		requester.executePost(url, headers, UrlUtils.encodeParams(body), ResponseHelper.successParser(), ResponseHelper.responseLogger());
	}

	/**
	 * Returns the configured player value in place of the given strategy only for a YouTube
	 * source. For example, config 1 gives 1, while config 5 or a non-YouTube source returns the
	 * strategy unchanged.
	 */
	private int resolveYoutubeStrategy(final PlayInfo.PlayerSource source, int strategy) {
		if (source == PlayInfo.PlayerSource.YOUTUBE) {
			final int config = AppConfig.getPlayerConfig().getPlayer();
			// Only a YouTube source with a configured value of 0, 1 or 2 replaces strategy;
			// every other case returns it unchanged.
			switch (config) {
			case 0:
			case 1:
			case 2:
				strategy = config;
				break;
			default:
				break;
			}
		}

		return strategy;
	}

	/**
	 * Puts both extras in the intent. When info is null, the page loads by videoId and shows a
	 * loading overlay.
	 */
	public static void start(Context context, VideoInfo info, String videoId) {
		Intent intent = new Intent(context, VideoDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("video_info", info);
		bundle.putString("video_id", videoId);
		intent.putExtras(bundle);

		context.startActivity(intent);
	}

	private void bindVideoInfo(VideoInfo info) {
		// Binds only the first non-null info, so the server's copy never overwrites what the
		// intent already showed.
		if (!infoLoaded && info != null) {
			infoLoaded = true;

			thumbView.setImageURI(info.thumbnail);
			tagsView.setTags(info.tags);
			titleView.setText(info.title);
			// The formatted count goes into the string resource, and "  |" is appended.
			watchCountView.setText(
					getString(R.string.watch_count, CommonUtils.formatCount(info.watchCount)) + "  |");
		}
	}

	/**
	 * Compares the event's X and Y with the view's on-screen bounds, edges included. For example,
	 * at left 0, top 200 and size 1080x600, Y from 200 to 800 counts as inside.
	 */
	private boolean isTouchInside(final View target, MotionEvent event) {
		int[] location = new int[2];
		target.getLocationOnScreen(location);
		final int rootLeft = location[0], rootTop = location[1];
		return !(event.getX() < rootLeft // left
				|| event.getX() > rootLeft + target.getWidth() // right
				|| event.getY() < rootTop // top
				|| event.getY() > rootTop + target.getHeight() // bottom
		);

	}

	private void handleIntent(Intent intent) {
		CommonUtils.checkNullAndLog(intent, "intent is null");
		videoInfo = intent.getParcelableExtra("video_info");
		// Without parcelled info only the id is known, so the loading overlay stays up until the
		// detail response arrives.
		if (videoInfo == null) {
			videoId = intent.getStringExtra("video_id");

			showLoadingView();

			startLoading();
		} else {
			videoId = videoInfo.videoId;
			if (CommonUtils.isAtLeastLollipop()) {
				// The same 240 ms ChangeBounds transition serves both entering and leaving.
				getWindow().setSharedElementEnterTransition(createSharedTransition());
				getWindow().setSharedElementExitTransition(createSharedTransition());
				// shared element
				thumbView.setTransitionName(videoInfo.thumbnail);
			}
		}

		// With null info this does nothing, and binding waits for the detail response.
		bindVideoInfo(videoInfo);

		LogUtil.logDebugTagged(TAG, "video id : " + videoId);
	}

	private void loadData() {
		// The two requests are independent; their callbacks can arrive in either order.
		loadDetail();
		loadComments();
	}

	private void loadComments() {
		Requester requester = RequesterFactory.create(null);
		LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
		LogHeaders.addLogParams(this, headers);
		LogHeaders.addReferer(headers);
		Map<String,String> body= new LinkedHashMap<>();
		body.put("resid", videoId);
		// On the first call this sends the pager's starting position; after that, the offset from
		// the last page.
		body.put("offset",String.valueOf(commentPager.getManualPos()));
		String url = UrlUtils.buildUrlWithParams(ServerConfig.defaultApiBaseUrl, "/Video/LatestComment");
		LogUtil.logDebugTagged(TAG, "url:" + url);
		// do request
		requester.executePost(url, headers,UrlUtils.encodeParams(body), CommentListParserFactory.create(), commentCallback);
	}

	/** The loading overlay's retry loads the detail again. */
	@Override
	public void refreshPage() {
		loadDetail();
	}

	private void loadDetail() {
		// do request
		Requester requester = RequesterFactory.create(null);
		LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
		LogHeaders.addLogParams(this, headers);
		LogHeaders.addReferer(headers);

		Map<String,String> params=new LinkedHashMap<>();
		params.put("video_id", videoId);
		// The detail request is a GET with video_id in the query, while the comment and share
		// requests POST the id as resid.
		String url = UrlUtils.buildUrl(ServerConfig.defaultApiBaseUrl, "/Video/Detail", params);
		LogUtil.logDebugTagged(TAG, "url:" + url);

		requester.executeGet(url, headers, VideoDetailParserFactory.create(), detailCallback);

		// Records the detail URL as the history label's category.
		getHistoryLabel().setCategory(url);
	}

	private void startPlayback() {
		// Reached from the detail callback, the shared element end and, before Lollipop, initData.
		// The flag makes only the first call with non-null videoInfo set up the player.
		if (!detailBound && videoInfo != null) {
			detailBound = true;

			PlayInfo playInfo = new PlayInfo();
			playInfo.playerSource = VideoInfo.toPlayerSource(videoInfo.source);
			playInfo.id = videoInfo.videoId;
			playInfo.url = videoInfo.videoUrl;
			playInfo.title = videoInfo.title;
			playInfo.youtubeId = videoInfo.youtubeId;
			// The PlayInfo's own default strategy is kept unless resolveYoutubeStrategy replaces
			// it.
			playInfo.youtubeStrategy = resolveYoutubeStrategy(playInfo.playerSource, playInfo.youtubeStrategy);
			// start
			playerView.setPlayInfo(playInfo);

			// A click is recorded once per page; replays are recorded by the REPLAY_PLAY control
			// instead.
			PlayStatStore.getInstance().recordClick(videoInfo);

			PlayEvents.trackPlaySource(videoInfo.videoId);
		}
	}

	private void initData() {
		socialManager = new SocialManager(getSupportFragmentManager(), getPendingTasks());
		shareHelper = new ShareDialogController(this, socialManager, this);

		hotCommentAdapter = new CommentAdapter(this, R.string.hot_comments);
		newCommentAdapter = new CommentAdapter(this, R.string.new_comments, true);
		commentPager = new DefaultPagingParams();

		// The new-comment adapter backs the main list and the hot adapter backs the list in the
		// header.
		commentList.setAdapter(newCommentAdapter);

		// The footer stays hidden until a comment page or a posted comment makes it visible.
		commentList.getFooterView().setVisibility(View.GONE);

		hotCommentList.setAdapter(hotCommentAdapter);

		// Registered before the intent is handled and unregistered in onDestroy. Events arrive
		// while the page exists, and they need the adapters created above.
		EventBus.getDefault().register(this);
		handleIntent(getIntent());
		// before lollipop there is no shared element transition to wait for
		if (!CommonUtils.isAtLeastLollipop()) {
			startPlayback();
		}

		registerForeground();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setupViews must come first, since initData sets adapters on views it creates.
		setupViews();

		initData();

		loadData();

		StatCore.logEvent("detail_enter");
		// statistics
		VideoStats.reportPlayCount(videoId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The play time is reported only when video info exists, using the furthest position
		// rather than where playback stopped.
		EventBus.getDefault().unregister(this);
		if (playerView != null) {
			if (videoInfo != null) {
				final long duration = playerView.getDuration();

				PlayEvents.trackPlayTime(videoInfo.videoId, playPosition, duration);

				VideoStats.reportVideoPlay(videoInfo.trackingId, playPosition, duration);
			}

			// Stops the player after reporting, so getDuration is read first.
			playerView.stop();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Outside full screen, every touch-down hides the mask and every touch-up restarts the
		// timer.
		if (!inFullScreen && ev != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				final boolean alreadyVisible = maskVisible;
				hideMask();
				// while the mask was shown, a touch outside the player is consumed
				if (!alreadyVisible || isTouchInside(playerView, ev)) {
					break;
				}
				return true;
			case MotionEvent.ACTION_UP:
				scheduleShowMask();
				break;
			default:
				break;
			}
		}

		boolean result = false;
		try {
			// A NullPointerException thrown while dispatching is swallowed, and the event is then
			// reported as unhandled.
			result = super.dispatchTouchEvent(ev);
		} catch (NullPointerException e) {
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The player's seeking calls are paired around pause and resume, and onResume also
		// restarts the mask timer.
		playerView.beginSeeking();
	}

	@Override
	protected void onResume() {
		super.onResume();
		hideMask();
		scheduleShowMask();
		playerView.endSeeking();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Playback resumes on start and pauses on stop, so it is paused whenever the page is fully
		// hidden.
		playerView.resume();
	}

	@Override
	protected void onStop() {
		super.onStop();

		playerView.pause();
	}

	////////listener
	@Override
	public void onSlideStateChanged(int state) {
	}

	@Override
	public void onSlideOpened() {
	}

	@Override
	public void onSlideChange(float percent) {
	}

	@Override
	public void onShareSuccess(int type) {
		// After a successful share the server is told, and the profile is flagged to refresh.
		requestShareInfo();

		RefreshState.setRefreshProfile(true);
	}

	@Override
	public void onShareFailed(int type, String error) {

	}

	@Override
	public void onSlideClosed() {
		StatCore.logEvent("detail_drag_finish");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			if (CommonUtils.isAtLeastLollipop()) {
				// From Lollipop on, finishing runs the reverse shared element transition. Before
				// that, the page slides out to the bottom.
				finishAfterTransition();
			} else {
				finish();
				overridePendingTransition(0, R.anim.slide_out_to_bottom);
			}
			break;
		case R.id.share_btn:
			share();
			break;
		case R.id.mood_btn:
			// needLogin shows the login dialog and returns true when no user is logged in, so the
			// dialog opens only for a logged-in user.
			if (!needLogin()) {
				showMoodDialog();
			}
			break;
		case R.id.comments_input:
			if (!needLogin()) {
				showCommentDialog();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onNetworkConnected(int type) {
		LogUtil.logDebugTagged(TAG, "onNetworkConnected type : " + type);

		onNetworkStateChanged(true);

		// Only a missing detail is reloaded after reconnecting; comments are loaded again only by
		// scrolling.
		if (detailResult == null) {
			loadDetail();
		}
	}

	@Override
	public void onLoadMore() {
		loadComments();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops, the slide-to-close gesture is enabled only if the header sits at
		// the top. A drag elsewhere in the list then scrolls instead of closing the page.
		if (!inFullScreen && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (headerView.getTop() == 0) {
				stickyHelper.unlock();
			} else {
				stickyHelper.lock();
			}
		}
	}

	@Override
	public void onNetworkDisconnected(int type) {
		onNetworkStateChanged(false);
	}

	@Override
	public void showSnackBar(int duration) {
		// Any snack bar hides the mask and restarts its timer, so the message is not covered.
		super.showSnackBar(duration);

		hideMask();

		scheduleShowMask();
	}

	public boolean needLogin() {
		boolean login = false;
		if (!SocialManager.isLoggedIn()) {
			showLoginDialog();

			login = true;
		}

		return login;
	}

	// shared element transition
	private Transition createSharedTransition() {
		final ChangeBounds transition = new ChangeBounds();
		transition.setInterpolator(new LinearInterpolator());
		transition.setDuration(240);
		return transition;
	}

	private SharedElementCallback sharedElementCallback = new SharedElementCallback() {
		@Override
		public void onSharedElementEnd(List<String> names, List<View> sharedElements, List<View> sharedElementSnapshots) {
			super.onSharedElementEnd(names, sharedElements, sharedElementSnapshots);

			startPlayback();
		}
	};

	private void showLoadingView() {
		// Added to the decor view so the overlay covers the whole window; initLoading then wires
		// it to the base class.
		final ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
		final View loadingView = LayoutInflater.from(this).inflate(R.layout.page_loading_view, null);

		rootView.addView(loadingView);

		initLoading(loadingView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (playerView != null) {
			// Forwards activity results to the player once it exists.
			playerView.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// let the player handle the back key first
		if (playerView == null || !playerView.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))) {
			super.onBackPressed();
		}
	}

	@Override
	public void onNetworkSwitched(int oldNetWorkType, int newNetworkType) {
		LogUtil.logDebugTagged(TAG, "oldNetWorkType : " + oldNetWorkType + ", newNetworkType : " + newNetworkType);

		// The message appears only when switching away from Wi-Fi.
		if (oldNetWorkType == ConnectivityManager.TYPE_WIFI) {
			snackBar.setMessage(getString(R.string.change_to_mobile_network));
			showSnackBar(3);
		}
	}

	@Subscribe
	public void onEventMainThread(CommentLikeEvent event) {
		// The liked comment can appear in both lists, so both adapters are updated and redrawn.
		hotCommentAdapter.updateComment(event.comment);
		newCommentAdapter.updateComment(event.comment);

		hotCommentAdapter.notifyDataSetChanged();
		newCommentAdapter.notifyDataSetChanged();
	}

	@Subscribe
	public void onEventMainThread(CommentPostedEvent event) {
		// A posted comment goes to the top of the newest list, and the footer is shown in case the
		// list was empty.
		if (event.comment != null) {
			// not empty
			commentList.getFooterView().setVisibility(View.VISIBLE);

			newCommentAdapter.insertComment(event.comment, 0);
			newCommentAdapter.notifyDataSetChanged();

			RefreshState.setRefreshProfile(true);
		}
	}

	@Subscribe
	public void onEventMainThread(RefreshEvent event) {
		// Hides the mask and restarts its three-second timer.
		hideMask();
		scheduleShowMask();
	}

}
