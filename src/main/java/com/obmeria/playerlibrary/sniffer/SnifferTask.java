/*
 * Builds one HTTP request from a SniffingInfo, with its url, user agent, extra headers and an
 * optional form body that makes it a POST, and runs it through NetworkApi. It hands the response
 * body or a numbered error to the SnifferCallback. cancel may come from another thread; run checks
 * the flag before building the request and again after the response arrives, and a cancelled task
 * sends no callback on those paths. Error types are 1 for a bad argument such as an unparsable
 * url, 2 for a status other than 200 or 206, 3 for an I/O failure and 4 for anything else.
 */
package com.obmeria.playerlibrary.sniffer;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import android.text.TextUtils;
import android.util.Log;

import com.taldatec.common.logging.LogUtil;
import com.obmeria.network.NetworkApi;

import java.io.IOException;
import java.util.Map;

/**
 * Performs one sniffing request and reports the response body or an error to the callback.
 */
public class SnifferTask implements Runnable {

    private static final String TAG = "Sniffer";

    private SniffingInfo info;
    private SnifferCallback listener;
    /**
     * Volatile, so run sees a cancel made on another thread without taking a lock.
     */
    private volatile boolean cancelled;

    public SnifferTask(SniffingInfo info, SnifferCallback listener) {
        this.info = info;
        this.listener = listener;
    }

    private void checkCancelled() throws CancelledException {
        if (cancelled) {
            throw new CancelledException();
        }
    }

    public synchronized void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        // Set just before the listener is called, so a throw from the listener is not reported
        // to it again.
        boolean notified = false;
        try {
            LogUtil.logDebugTagged(TAG, "request url:" + info.url + " UserAgent:" + info.userAgent);

            long startMillis = System.currentTimeMillis();

            // Checked before any request work, so a task that is cancelled while queued never
            // touches the network.
            checkCancelled();

            Request.Builder builder = new Request.Builder();
            builder.url(info.url);
            // An empty agent leaves the header out. A User-Agent entry in headers still replaces
            // it, because header() overwrites a header of the same name.
            if (!TextUtils.isEmpty(info.userAgent)) {
                builder.header("User-Agent", info.userAgent);
            }

            if (info.headers != null) {
                for (Map.Entry<String, String> entry : info.headers.entrySet()) {
                    // Entries with a null key or a null value are skipped.
                    if (entry.getKey() != null && entry.getValue() != null) {
                        builder.header(entry.getKey(), entry.getValue());
                    }
                }
            }

            // Any form data turns the request into a POST; a null or empty map keeps the default
            // GET.
            if (info.formData != null && !info.formData.isEmpty()) {
                FormBody.Builder bodyBuilder = new FormBody.Builder();
                for (Map.Entry<String, String> entry : info.formData.entrySet()) {
                    LogUtil.logDebugTagged(TAG, "FormBody Key = " + entry.getKey() +
                            ", Value = " + entry.getValue());
                    bodyBuilder.add(entry.getKey(), entry.getValue());
                }

                FormBody body = bodyBuilder.build();
                builder.post(body);
            }

            Request request = builder.build();
            Response response = NetworkApi.execute(request);

            int code = response.code();

            LogUtil.logInfo(TAG, " status code:" + code);

            if (code == 200 || code == 206) {
                // Only a successful response records its Set-Cookie values on the info, where
                // applyCookies can carry them to a later step.
                info.cookies = response.headers().values("set-cookie");

                String body = response.body().string();

                long endMillis = System.currentTimeMillis();

                LogUtil.logDebugTagged(TAG, "request success, take millis: " + (endMillis - startMillis));

                // The body has already been read in full at this point, so a cancel that arrives
                // during the download drops the result.
                checkCancelled();

                if (listener != null) {
                    notified = true;
                    listener.onResult(info, body);
                }
            } else {
                // The unused body is closed here; on the success path string() consumes and closes
                // it.
                response.close();
                checkCancelled();

                if (listener != null) {
                    notified = true;
                    listener.onError(info, 2, "Response code=" + code);
                }
            }
        } catch (IllegalArgumentException e) {
            // Request.Builder.url rejects a malformed url with IllegalArgumentException, and that
            // is reported as type 1 unless the exception came from the listener itself.
            Log.e(TAG, "Sniffing with ERROR_URL: " + e.getMessage());
            if (listener != null && !notified) {
                listener.onError(info, 1, e.getMessage());
            }
        } catch (IOException e) {
            Log.e(TAG, "Sniffing with ERROR_IO: " + e.getMessage());
            // For I/O failures the cancel flag, not the notified flag, decides whether the
            // listener hears about it.
            if (listener != null && !cancelled) {
                listener.onError(info, 3, e.getMessage());
            }
        } catch (CancelledException e) {
            // A cancelled task ends here without calling the listener.
            Log.e(TAG, "Sniffing with CanceledException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Sniffing with ERROR_OTHER: " + e.getMessage());
            if (listener != null && !notified) {
                listener.onError(info, 4, e.getMessage());
            }
        }
    }

    public static class CancelledException extends Exception {

    }

}
