/*
 * Drives push registration and tag synchronisation for the app. `registerPush` moves work off the
 * main thread, and `ensureRegistered` then either starts a new bind or only refreshes tags. Bind
 * results come back through `PushHandlerReceiver` into `bindPush`, which posts user info, or into
 * `scheduleRetry`. Tag lists arrive in `updateTags`, which diffs server tags against the expected
 * version, channel and country tags, sends additions and deletions, rebinds if anything changed,
 * and fetches external tags whose result lands in `onSuccess`. State is shared through
 * `PushPrefs`, `tagStore`, a main-looper handler, the retry count, and at most one tag fetch and
 * one user-info post tracked at a time.
 */
package com.obmeria.moviehunter.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.taldatec.common.async.LoggingAsyncTask;
import com.taldatec.common.util.ChannelUtils;
import com.taldatec.common.util.NetworkUtils;
import com.taldatec.http.core.Task;
import com.taldatec.http.task.NetworkManager;
import com.taldatec.http.task.TaskListener;
import com.obmeria.moviehunter.common.util.LocaleHelper;
import com.obmeria.moviehunter.push.queue.PushMessageQueue;
import com.obmeria.moviehunter.push.tags.ObtainExtPushTagsTask;
import com.obmeria.moviehunter.push.tags.PushTagManager;
import com.obmeria.moviehunter.push.userinfo.UserInfo;
import com.obmeria.moviehunter.push.userinfo.UserInfoPoster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PushRegistrar implements TaskListener {

    /**
     * Only these countries get their own tag; every other country maps to country_en.
     */
    private static final String[] LOCAL_COUNTRIES = new String[]{"vn", "my"};

    /**
     * Not volatile, but `getInstance` is synchronized, so creation and reads go through the class
     * lock.
     */
    private static PushRegistrar instance;

    private PushTagManager tagStore;

    private Context context;

    private ObtainExtPushTagsTask tagTask;

    private UserInfoPoster pushTask;

    /**
     * Set back to 0 by `bindPush` and incremented by `scheduleRetry`. It bounds retries to three.
     */
    private int retryCount = 0;

    /**
     * Bound to the main looper, so the retry runnable runs on the UI thread. That is why
     * `registerPush` reposts the work to a background task.
     */
    private Handler handler;

    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // Retries skip the ten-minute throttle.
            registerPush(false);
        }
    };

    private PushRegistrar(Context context) {
        this.handler = new Handler(Looper.getMainLooper());
        this.context = context;
        this.tagStore = new PushTagManager(context);
    }

    public static synchronized PushRegistrar getInstance(Context context) {
        if (instance == null) {
            instance = new PushRegistrar(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * For example, "vn" gives "country_vn", while "fr" or null gives "country_en";
     * `TextUtils.equals` tolerates null.
     */
    private String getCountryTag(String country) {
        for (String ct : LOCAL_COUNTRIES) {
            if (TextUtils.equals(ct, country)) {
                return "country_" + country;
            }
        }
        return "country_en";
    }

    /**
     * A null list leaves everything untouched. Otherwise the three slots are cleared first, so a
     * kind absent from the list ends empty. When several tags share a prefix, the last one wins.
     * The whole list, including tags with other prefixes, then replaces `tagStore`'s contents.
     */
    private void saveTagsToPrefs(List<String> list) {
        if (list == null) {
            return;
        }

        PushPrefs prefs = PushPrefs.getInstance(context);
        prefs.setBindPushTagVer("");
        prefs.setBindPushTagChn("");
        prefs.setBindPushApiCty("");
        StringBuilder sb = new StringBuilder();
        for (String tag : list) {
            if (tag == null) {
                continue;
            }
            if (tag.startsWith("version_")) {
                prefs.setBindPushTagVer(tag);
            } else if (tag.startsWith("channel_")) {
                prefs.setBindPushTagChn(tag);
            } else if (tag.startsWith("country_")) {
                prefs.setBindPushApiCty(tag);
            } else {
                // Tags without a known prefix do not touch any slot.
                continue;
            }
            if (sb.length() > 0) {
                sb.append("|");
            }
            sb.append(tag);
        }
        storeTags(list);
    }

    private void persistTagChanges(List<String> addTags, List<String> deleteTags) {
        tagStore.updateTags(addTags, deleteTags);
    }

    private void storeTags(List<String> tags) {
        tagStore.resetTags(tags);
    }

    /**
     * Decides whether to bind again or only refresh tags. The throttled flag is passed on to the
     * throttled paths.
     */
    private void ensureRegistered(boolean throttled) {
        // This does synchronous prefs and push-service work, so callers must go through
        // `registerPush`, which ensures a background thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("can not call at UI thread");
        }

        PushPrefs prefs = PushPrefs.getInstance(context);
        if (!prefs.hasBindPush()) {
            startPushWork(throttled);
        } else {
            // A binding stored under a different key string counts as not bound.
            boolean wrongApiKey = !TextUtils.equals(prefs.getBindPushApiKey(), "YOUR_BAIDU_PUSH_API_KEY");

            boolean notPostInfo = !prefs.hasPostPushInfo();

            if (wrongApiKey || notPostInfo) {

                startPushWork(throttled);
            } else {
                boolean isPushEnabled = true;

                // If the check throws, push is assumed enabled and only the tag check follows.
                try {
                    isPushEnabled = PushManager.isPushEnabled(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!isPushEnabled) {
                    startPushWork(throttled);
                } else {

                    // Bound, posted and enabled: only the tag list is refreshed, and only when a
                    // stored tag differs from the expected one.
                    if (needsTagUpdate()) {
                        requestTagList(throttled);
                    }
                }
            }
        }
    }

    private void startPushWork(boolean throttled) {
        if (!throttled) {
            PushManager.startWork(context, 0, "YOUR_BAIDU_PUSH_API_KEY");
        } else {
            PushPrefs prefs = PushPrefs.getInstance(context);
            final long lastMs = prefs.getLong("last_bind_push_time");
            final long currMs = System.currentTimeMillis();
            // Limit the interval between two bind attempts to ten minutes
            if (NetworkUtils.isIntervalElapsed(lastMs, currMs, 600000L)) {
                // The timestamp is written before `startWork`, so a failing start still uses up
                // the ten-minute window.
                prefs.putLong("last_bind_push_time", currMs);
                PushManager.startWork(context, 0, "YOUR_BAIDU_PUSH_API_KEY");
            }
        }
    }

    public void initMessageQueue() {
        // Init MessageQueue
        PushMessageQueue.getInstance();
    }

    @Override
    public void onCacheSuccess(Task task) {

    }

    public void bindPush(String appId, String userId, String channelId) {
        // A successful bind cancels any pending retry and restarts the backoff from 10 seconds.
        handler.removeCallbacks(retryRunnable);
        retryCount = 0;

        PushPrefs prefs = PushPrefs.getInstance(context);
        prefs.setBindPushAppId(appId);
        prefs.setBindPushUserId(userId);
        prefs.setBindPushChannelId(channelId);

        UserInfo info = new UserInfo();
        info.appId = appId;
        info.channelId = channelId;
        info.userId = userId;
        info.cuid = NetworkUtils.getDeviceId(context);
        info.version = NetworkUtils.getAppVersion(context);
        info.channel = ChannelUtils.getChannel(context);

        HashMap<String, String> tags = new HashMap<String, String>();
        // The posted tags use the same prefixes that `updateTags` and `needsTagUpdate` expect, for
        // example version "3" gives "version_3".
        tags.put("version", "version_" + info.version);
        tags.put("channel", "channel_" + info.channel);
        info.tags = tags;

        // Cleared before the post, so `ensureRegistered` rebinds until code outside this class
        // marks the info as posted.
        prefs.setHasPostPushInfo(false);
        if (pushTask != null) {
            // The previous poster is cancelled before a new one is queued, so at most one tracked
            // post exists.
            pushTask.cancel();
        }
        pushTask = new UserInfoPoster(context, info);
        NetworkManager.getInstance().enqueue(pushTask);
    }

    /**
     * Reconciles the server's tag list with the expected tags. For example, with server tags
     * [version_1, channel_a, foo], current version 2, channel a and country vn, the add list
     * starts as [version_2, channel_a, country_vn]. version_1 is added for deletion, channel_a is
     * removed from the add list, and foo is ignored. The result is to add [version_2, country_vn]
     * and delete [version_1].
     */
    public void updateTags(List<String> tags) {
        List<String> needAddList = new ArrayList<String>();
        List<String> needDeleteList = new ArrayList<String>();
        final String versionTag = "version_" + NetworkUtils.getAppVersion(context);
        needAddList.add(versionTag);
        final String channelTag = "channel_" + ChannelUtils.getChannel(context);
        needAddList.add(channelTag);
        final String countryTag = getCountryTag(LocaleHelper.getCountry(context));
        needAddList.add(countryTag);

        // With a null list nothing happens at all, not even the external tag fetch.
        if (tags != null) {
            // The slots first mirror the server list. The set and delete callbacks later adjust
            // them through `saveTagChanges`.
            saveTagsToPrefs(tags);
            for (String tag : tags) {
                if (tag == null) {
                    continue;
                }
                if (tag.startsWith("version_")) {
                    if (!tag.equals(versionTag)) {
                        needDeleteList.add(tag);
                    } else {
                        needAddList.remove(versionTag);
                    }
                } else if (tag.startsWith("channel_")) {
                    if (!tag.equals(channelTag)) {
                        needDeleteList.add(tag);
                    } else {
                        needAddList.remove(channelTag);
                    }
                } else if (tag.startsWith("country_")) {
                    if (!tag.equals(countryTag)) {
                        needDeleteList.add(tag);
                    } else {
                        needAddList.remove(countryTag);
                    }
                }
            }

            // Add tags:
            if (needAddList.size() > 0) {
                PushManager.setTags(context, needAddList);

                StringBuilder sb = new StringBuilder();
                for (String tag : needAddList) {
                    if (sb.length() > 0) {
                        sb.append("|");
                    }
                    sb.append(tag);
                }

            }

            // Delete tags:
            if (needDeleteList.size() > 0) {
                PushManager.delTags(context, needDeleteList);

                StringBuilder sb = new StringBuilder();
                for (String tag : needDeleteList) {
                    if (sb.length() > 0) {
                        sb.append("|");
                    }
                    sb.append(tag);
                }
            }

            if (needAddList.size() > 0 || needDeleteList.size() > 0) {
                // Bind push on server
                PushPrefs prefs = PushPrefs.getInstance(context);
                bindPush(prefs.getBindPushAppId(), prefs.getBindPushUserId(), prefs
                        .getBindPushChannelId());
            }

            // Request external tag list
            syncTags(true);
        }

    }

    /**
     * Added tags overwrite their prefix's slot, with later ones winning. A deleted tag clears its
     * slot only when the slot still holds exactly that tag, so deleting a stale tag keeps a newer
     * one. Both lists, nulls included, then go to `tagStore.updateTags`.
     */
    public void saveTagChanges(List<String> addTags, List<String> deleteTags) {
        PushPrefs prefs = PushPrefs.getInstance(context);
        if (addTags != null) {
            StringBuilder sb = new StringBuilder();
            for (String tag : addTags) {
                if (tag == null) {
                    continue;
                }
                if (tag.startsWith("version_")) {
                    prefs.setBindPushTagVer(tag);
                } else if (tag.startsWith("channel_")) {
                    prefs.setBindPushTagChn(tag);
                } else if (tag.startsWith("country_")) {
                    prefs.setBindPushApiCty(tag);
                } else {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append("|");
                }
                sb.append(tag);
            }

        }
        if (deleteTags != null) {
            StringBuilder sb = new StringBuilder();
            for (String tag : deleteTags) {
                if (tag == null) {
                    continue;
                }
                if (tag.startsWith("version_") && TextUtils.equals(tag, prefs.getBindPushTagVer())) {
                    prefs.setBindPushTagVer("");
                } else if (tag.startsWith("channel_") && TextUtils.equals(tag, prefs
                        .getBindPushTagChn())) {
                    prefs.setBindPushTagChn("");
                } else if (tag.startsWith("country_") && TextUtils.equals(tag, prefs
                        .getBindPushApiCty())) {
                    prefs.setBindPushApiCty("");
                } else {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append("|");
                }
                sb.append(tag);
            }
        }
        persistTagChanges(addTags, deleteTags);
    }

    public void registerPush(final boolean throttled) {
        // On the main thread the call reposts itself in a background task. There
        // `Looper.myLooper()` is not the main looper, so the recursive call reaches
        // `ensureRegistered`.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new LoggingAsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    super.doInBackground(params);
                    registerPush(throttled);
                    return null;
                }
            }.execute((Void) null);
        } else {
            ensureRegistered(throttled);
        }
    }

    public void registerPushInBackground() {
        // The background entry always uses the ten-minute throttles.
        registerPush(true);
    }

    @Override
    public void onSuccess(Task task) {
        int id = task.getTaskId();
        // Task ids are the task's `hashCode`, set in `syncTags`, so results from a replaced task
        // are ignored.
        if (tagTask != null && id == tagTask.hashCode()) {
            List<String> list = tagTask.getTagList();
            // Only a non-empty list that differs from the stored tags is synced.
            if (list != null && list.size() > 0 && tagStore.isTagChanged(list)) {
                tagStore.syncTags(list);
            }
            // Cleared once the current task succeeds; a replaced task's result leaves the newer one.
            tagTask = null;
        }
    }

    /**
     * Requests the tag list; when {@code throttled} is set, at most once every ten minutes.
     */
    void requestTagList(boolean throttled) {
        // Throttling here uses its own timestamp key, separate from the bind throttle, so a recent
        // bind does not block a tag list request.
        if (!throttled) {
            PushManager.listTags(context);
        } else {
            PushPrefs prefs = PushPrefs.getInstance(context);
            final long lastMs = prefs.getLong("last_list_push_time");
            final long currMs = System.currentTimeMillis();
            if (NetworkUtils.isIntervalElapsed(lastMs, currMs, 600000L)) {
                prefs.putLong("last_list_push_time", currMs);
                PushManager.listTags(context);
            }
        }
    }

    /**
     * Backoff is 10 to the power of the attempt, in seconds. Attempt 1 waits 10 s, attempt 2 waits
     * 100 s, attempt 3 waits 1000 s, and attempt 4 or later posts nothing. Removing the callbacks
     * first keeps a single retry pending.
     */
    void scheduleRetry() {
        handler.removeCallbacks(retryRunnable);
        retryCount++;
        if (retryCount <= 3) {
            int delay = (int) Math.pow(10, retryCount);
            handler.postDelayed(retryRunnable, delay * 1000L);
        }
    }

    @Override
    public void onFailure(Task task) {

    }

    /**
     * With false and stale stored tags, the server tag list is requested instead. That request
     * comes back through `onListTags` into `updateTags`, which calls this again with true.
     * Otherwise a new external-tag fetch replaces any pending one.
     */
    public void syncTags(boolean needListTags) {
        if (!needListTags && needsTagUpdate()) {
            requestTagList(false);
        } else {
            if (tagTask != null) {
                tagTask.cancel();
            }
            tagTask = new ObtainExtPushTagsTask(context);
            // `onSuccess` matches on this id to recognise the current task.
            tagTask.setTaskId(tagTask.hashCode());
            tagTask.setHandler(handler);
            tagTask.setListener(this);
            NetworkManager.getInstance().enqueue(tagTask);
        }
    }

    /**
     * Compares version, channel and country in that order and returns true at the first mismatch;
     * it returns false only when all three match. A stored null never equals an expected tag.
     */
    public boolean needsTagUpdate() {
        PushPrefs prefs = PushPrefs.getInstance(context);
        String ourTag = "version_" + NetworkUtils.getAppVersion(context);
        if (TextUtils.equals(prefs.getBindPushTagVer(), ourTag)) {
            ourTag = "channel_" + ChannelUtils.getChannel(context);
            if (TextUtils.equals(prefs.getBindPushTagChn(), ourTag)) {
                ourTag = getCountryTag(LocaleHelper.getCountry(context));
                return !TextUtils.equals(prefs.getBindPushApiCty(), ourTag);
            }
            return true;
        }
        return true;
    }

    /**
     * Used when the server has no tags. It re-sends the three expected tags only if bound, with no
     * deletions and no rebind.
     */
    public void reapplyTags() {
        PushPrefs prefs = PushPrefs.getInstance(context);
        if (prefs.hasBindPush()) {
            final List<String> needAddList = new ArrayList<String>();
            needAddList.add("version_" + NetworkUtils.getAppVersion(context));
            needAddList.add("channel_" + ChannelUtils.getChannel(context));
            needAddList.add(getCountryTag(LocaleHelper.getCountry(context)));
            if (needAddList.size() > 0) {
                PushManager.setTags(context, needAddList);
            }
        }
    }

}
