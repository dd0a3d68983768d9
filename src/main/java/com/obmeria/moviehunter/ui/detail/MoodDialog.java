/*
 * Bottom dialog that lets the user pick a mood reaction for one video from an arc menu. The menu
 * is expanded shortly after show. Tapping an item stores its index in selectedMood and closes the
 * menu, and when the menu reports it is no longer expanded, onExpandChanged dismisses the dialog.
 * On dismiss the choice is posted to the server only if it differs from the value saved in
 * AppPrefs for this video, and that saved value is updated only when the server reports success.
 * Every dismiss also posts a RefreshEvent on the EventBus.
 */
package com.obmeria.moviehunter.ui.detail;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.network.UrlUtils;
import com.taldatec.common.util.MainHandler;
import com.taldatec.requester.Requester;
import com.taldatec.requester.RequesterFactory;
import com.taldatec.requester.Response;
import com.taldatec.statistic.StatCore;
import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.app.AppPrefs;
import com.obmeria.moviehunter.common.config.LogHeaders;
import com.obmeria.moviehunter.common.config.ServerConfig;
import com.obmeria.moviehunter.common.util.CommonUtils;
import com.obmeria.moviehunter.common.view.ArcMenu;
import com.obmeria.moviehunter.common.view.FullScreenBottomDialog;
import com.obmeria.moviehunter.ui.detail.response.ResponseHelper;
import com.obmeria.moviehunter.ui.profile.RefreshState;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 发送我的情绪反馈
 */
public class MoodDialog extends FullScreenBottomDialog implements ArcMenu.OnExpandListener {

    private static final String TAG = MoodDialog.class.getSimpleName();

    private ArcMenu moodMenu;
    private Activity activity;
    private String videoId;
    private String[] moodTypes;
    private AppPrefs appPrefs;

    /**
     * Index into moodTypes; starts as the value saved in AppPrefs for this video and is replaced
     * by the id of the tapped menu item.
     */
    private int selectedMood;

    public MoodDialog(Activity activity, String videoId) {
        super(activity);
        this.activity = activity;
        this.videoId = videoId;
        appPrefs = AppPrefs.getInstance(activity);
        // Read before initView so the menu can highlight the saved choice.
        selectedMood = appPrefs.getMood(this.videoId);
        moodTypes = activity.getResources().getStringArray(R.array.mood_type);
        initView(activity);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_publish_mood, null);
        moodMenu = (ArcMenu) view.findViewById(R.id.mood_btn);
        moodMenu.setOnExpandListener(this);
        moodMenu.setMenuItemClickListener(menuItemClickListener);
        moodMenu.setSelectedPosition(selectedMood);

        setContentView(view);
    }

    private View.OnClickListener menuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The view id is used directly as the mood index, so menu item ids must be 0-based
            // positions in the same order as the mood_type array.
            selectedMood = view.getId();
            //更改选中态
            moodMenu.setSelectedPosition(selectedMood);
            //点击后隐藏菜单
            moodMenu.expand();

        }
    };


    private void sendMood() {
        Requester requester = RequesterFactory.create(null);

        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        LogHeaders.addLogParams(activity, headers);
        LogHeaders.addReferer(headers);

        Map<String, String> params = new LinkedHashMap<>();
        params.put("resid", videoId);

        // For an out-of-range index, the request is still sent with only resid and no restype, and
        // only a log message is written. For example, with three mood types an index of 3 takes
        // this branch.
        if (selectedMood >= 0 && selectedMood < moodTypes.length) {
            params.put("restype", moodTypes[selectedMood]);
            StatCore.recordEventValue("detail_lol_type", videoId + "_" + moodTypes[selectedMood]);
        } else {
            CommonUtils.logMessage("mood postion out of range");
        }

        String url = UrlUtils.buildUrlWithParams(
                ServerConfig.defaultApiBaseUrl, "/Video/Emotion");
        Log.d(TAG, "url:" + url);
        // publishCallback handles the response and is the only place that saves the mood; the
        // profile refresh flag below is set at once, before the result is known.
        requester.executePost(url, headers, UrlUtils.encodeParams(params),
                ResponseHelper.successParser(), publishCallback);

        // 标记个人中心需要刷新
        RefreshState.setRefreshProfile(true);

    }


    @Override
    public void onExpandChanged(boolean isExpand) {
        if (!isExpand) {
            dismiss();
        }

    }

    @Override
    protected int getAnimStyle() {
        return R.style.DialogNonAnimation;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The comparison is against the saved value, not the value the dialog opened with.
        // Dismissing without a change sends nothing. After a failed send, the same dialog instance
        // sends its choice again each time it is dismissed.
        if (selectedMood != appPrefs.getMood(videoId)) {
            sendMood();
        }
        // Resets the menu after every dismiss, whichever way the dialog was closed.
        moodMenu.collapse();

        // 发出刷新事件
        EventBus.getDefault().post(new RefreshEvent());
    }

    @Override
    public void show() {
        super.show();
        // Expansion waits 300 ms on the main handler, so the menu opens after the dialog window
        // has been shown.
        MainHandler.get().postDelayed(new Runnable() {
            @Override
            public void run() {
                moodMenu.expand();
            }
        }, 300);

        StatCore.recordEvent("detail_lol_count");

    }

    private Requester.Callback publishCallback = new Requester.Callback() {

        @Override
        public void onResult(Response response) {
            // Only a successful response updates AppPrefs, so after a failure the comparison in
            // dismiss still sees the old value.
            if (response.success) {
                LogUtil.logDebugTagged(TAG, "send mood success");
                appPrefs.setMood(videoId, selectedMood);
            } else {
                LogUtil.logDebugTagged(TAG, "send mood failed");
            }
        }
    };

}
