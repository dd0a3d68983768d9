/*
 * Resolves a source url into a list of playable formats with one POST to the url in
 * SignatureConfig.YOUTUBE_URL. start copies the request fields into a fresh YouTubeInfo, then
 * submits to executor a SnifferTask whose form field "url" holds the source url in Base64. The
 * task calls back onResult or onError on the thread that runs it. Results and errors are written
 * onto that YouTubeInfo and passed to notifyListener. A new start replaces info and task, so an
 * instance tracks only its latest request.
 */
package com.obmeria.playerlibrary.sniffer.youtube;

import android.text.TextUtils;
import android.util.Base64;

import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.util.Preconditions;
import com.obmeria.playerlibrary.sniffer.AbstractSniffer;
import com.obmeria.playerlibrary.sniffer.ResolutionInfo;
import com.obmeria.playerlibrary.sniffer.SignatureConfig;
import com.obmeria.playerlibrary.sniffer.SniffingInfo;
import com.obmeria.playerlibrary.sniffer.SnifferCallback;
import com.obmeria.playerlibrary.sniffer.SnifferTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the Base64-encoded source url to the format service and parses the returned formats.
 */
public class YouTubeSniffer extends AbstractSniffer<YouTubeInfo> implements SnifferCallback {

    private static final String TAG = "Sniffer";

    /**
     * Created anew by each start and shared by every notify path; the task callbacks write into
     * it.
     */
    private YouTubeInfo info;
    private SnifferTask task;

    public YouTubeSniffer() {
    }

    private void notifySuccess(int step) {
        LogUtil.logDebugTagged(TAG, "notifySuccess step=" + step);

        info.step = step;
        info.success = true;

        notifyListener(true, info);
    }

    private void notifyError(int step, int errorType, String message) {
        LogUtil.logErrorTagged(TAG, "notifyError: " + message + " step=" + step + " errorType=" + errorType);

        info.step = step;
        info.success = false;
        info.errorType = errorType;
        info.message = message;

        notifyListener(false, info);
    }

    /**
     * Appends formats in response order, so the last entry becomes getUrl(). A missing "formats",
     * "url", "ext" or "format" key reports step 1, error type 5.
     */
    private boolean parseFormats(String response) {
        try {
            // Formats parsed before a failing entry stay in info.formats even though an error is
            // reported. An empty "formats" array counts as success with no formats, and getUrl
            // then returns an empty string.
            JSONObject jsonObject = new JSONObject(response);
            JSONArray formats = jsonObject.getJSONArray("formats");

            ResolutionInfo resolutionInfo;
            JSONObject format;
            for (int i = 0; i < formats.length(); i++) {
                resolutionInfo = new ResolutionInfo();
                format = formats.getJSONObject(i);

                resolutionInfo.url = format.getString("url");
                resolutionInfo.extension = format.getString("ext");
                resolutionInfo.format = format.getString("format");

                info.formats.add(resolutionInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyError(1, 5, e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public void release() {
        // Clearing the callback first detaches the listener, because cancel alone only stops the
        // task at its next check.
        setCallback(null);

        cancel();
    }

    public void start(SniffingInfo source) {
        Preconditions.checkNotNull(source, "SniffingInfo");

        info = new YouTubeInfo();
        info.copyFrom(source);

        // An empty url fails synchronously inside start, before any task exists, with step 1 and
        // error type 1.
        if (TextUtils.isEmpty(source.url)) {
            notifyError(1, 1, "Process url failed!");
        } else {
            SniffingInfo sniffingInfo = new SniffingInfo();
            sniffingInfo.copyFrom(source);
            // The request goes to the service url, and the source url travels only in the Base64
            // form field; info keeps the source url for the result and the cache key.
            sniffingInfo.url = SignatureConfig.YOUTUBE_URL;
            sniffingInfo.step = 1;

            Map<String, String> formData = new HashMap<String, String>();
            formData.put("url", Base64.encodeToString(source.url.getBytes(), Base64.URL_SAFE));

            sniffingInfo.formData = formData;

            task = new SnifferTask(sniffingInfo, this);
            executor.submit(task);
        }
    }

    @Override
    public void onError(SniffingInfo info, int errorType, String message) {
        // info.step comes from the request info, which start set to 1, so task errors are reported
        // as step 1 with SnifferTask's error type.
        notifyError(info.step, errorType, message);
    }

    @Override
    public void onResult(SniffingInfo info, String response) {
        // parseFormats reports its own failure, so only the success case is handled here.
        if (parseFormats(response)) {
            notifySuccess(1);
        }
    }

    public void cancel() {
        // task stays null until a start with a non-empty url has queued one.
        if (task != null) {
            task.cancel();
        }
    }
}
