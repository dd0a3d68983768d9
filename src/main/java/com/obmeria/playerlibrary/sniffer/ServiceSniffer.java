/*
 * One sniff is one form post to the service. start builds the request and submits a SnifferTask to
 * the shared executor, and the task answers through onResult or onError. Both paths fill the info
 * object made by newInfo, which is posted to the callback on success and on failure. Subclasses
 * choose only the service url and the info type.
 */
package com.obmeria.playerlibrary.sniffer;

import android.text.TextUtils;

import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.util.Preconditions;
import com.obmeria.playerlibrary.sniffer.youtube.MediaInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts the page url (form field "url") to a sniffing service and reads its answer
 * {"formats":[{"url","ext","format"}]}. The service's cookies go with the playback requests.
 */
public abstract class ServiceSniffer<T extends MediaInfo> extends AbstractSniffer<T> implements SnifferCallback {

    private static final String TAG = "Sniffer";

    private final String serviceUrl;
    /**
     * Replaced on each start; onResult, onError and notifyError all write into the latest one.
     */
    private T info;
    private SnifferTask task;

    protected ServiceSniffer(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    protected abstract T newInfo();

    private void notifyError(int step, int errorType, String message) {
        LogUtil.logErrorTagged(TAG, "notifyError: " + message + " step=" + step + " errorType=" + errorType);
        info.step = step;
        info.success = false;
        info.errorType = errorType;
        info.message = message;
        notifyListener(false, info);
    }

    @Override
    public void start(SniffingInfo source) {
        Preconditions.checkNotNull(source, "SniffingInfo");

        info = newInfo();
        // The info starts as a copy of the source, so the caller's fields travel with the result.
        info.copyFrom(source);

        if (TextUtils.isEmpty(source.url)) {
            // An empty page url fails at step 1 with error type 1 and sends no request; the
            // callback still runs later on the main thread.
            notifyError(1, 1, "Process url failed!");
        } else {
            SniffingInfo request = new SniffingInfo();
            request.copyFrom(source);
            // The request keeps the source's other fields but points at the service, and the page
            // url moves into the form data.
            request.url = serviceUrl;
            request.step = 1;

            Map<String, String> formData = new HashMap<String, String>();
            formData.put("url", source.url);
            request.formData = formData;

            task = new SnifferTask(request, this);
            executor.submit(task);
        }
    }

    @Override
    public void onResult(SniffingInfo request, String response) {
        try {
            // A missing key, in the root or in any format entry, throws and ends the parse with
            // error type 5.
            JSONArray formats = new JSONObject(response).getJSONArray("formats");
            for (int i = 0; i < formats.length(); i++) {
                JSONObject format = formats.getJSONObject(i);
                ResolutionInfo resolution = new ResolutionInfo();
                resolution.url = format.getString("url");
                resolution.extension = format.getString("ext");
                resolution.format = format.getString("format");
                resolution.name = resolution.format;
                // The shown name is the raw format text, and the quality is derived from it; for
                // example, "480p" gives P480.
                resolution.quality = ResolutionInfo.Quality.of(resolution.format);
                info.resolutions.add(resolution);
            }
        } catch (JSONException e) {
            notifyError(request.step, 5, e.getMessage());
            return;
        }
        if (info.resolutions.isEmpty()) {
            // A well-formed answer with an empty formats array fails with error type 6.
            notifyError(request.step, 6, "No formats");
            return;
        }
        // Only a successful answer copies the request's cookies into the info.
        info.applyCookies(request);
        info.step = request.step;
        info.success = true;
        notifyListener(true, info);
    }

    @Override
    public void onError(SniffingInfo request, int errorType, String message) {
        notifyError(request.step, errorType, message);
    }

    @Override
    public void cancel() {
        // Before any start with a url there is no task, so cancel does nothing.
        if (task != null) {
            task.cancel();
        }
    }
}
