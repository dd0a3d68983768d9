/*
 * Carries the request for one sniffing step, meaning its url, user agent, headers and form data,
 * together with its result state: step, success, error type, message and cache flag. At class load
 * a static block builds one default user agent from the device build fields, and every new
 * instance starts with it. copyFrom moves only the request fields to the next step, and
 * applyCookies turns cookies received earlier into headers for a later request.
 */
package com.obmeria.playerlibrary.sniffer;

import android.os.Build;
import android.text.TextUtils;

import com.taldatec.common.logging.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Request parameters and result state of a single sniffing step.
 */

public class SniffingInfo {

    private static final String TAG = "SniffingInfo";
    public static String defaultUserAgent;
    private static final String USER_AGENT = "User-Agent";
    private static final String COOKIE = "Cookie";

    static {
        // A blank release, a blank id, a non-release codename or a blank model selects the fixed
        // agent string below instead of one built from the device.
        boolean validRelease = !TextUtils.isEmpty(Build.VERSION.RELEASE);
        boolean validId = !TextUtils.isEmpty(Build.ID);
        boolean validModel = "REL".equals(Build.VERSION.CODENAME) && !TextUtils.isEmpty(Build.MODEL);
        if (!validRelease || !validId || !validModel) {
            defaultUserAgent = "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, " +
                                       "like Gecko) Chrome/48.0.2564.23 Mobile Safari/537.36";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("Mozilla/5.0  (Linux;");
            String release = Build.VERSION.RELEASE;
            // Releases in the 2.x series are reported as 4.3. For example, 2.3.7 becomes 4.3,
            // while 7.1.2 passes through unchanged.
            if (release.startsWith("2.")) {
                release = "4.3";
            }

            sb.append(" Android ").append(release).append(";");
            sb.append(" ").append(Build.MODEL);
            sb.append(" Build/").append(Build.ID);
            sb.append(") AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.23 Mobile Safari/537.36");

            defaultUserAgent = sb.toString();
        }

        LogUtil.logDebugTagged(TAG, "DEFAULT_USER_AGENT=" + defaultUserAgent);
    }

    public String url;
    public String userAgent = defaultUserAgent;

    public List<String> cookies;
    public Map<String, String> headers;
    public Map<String, String> formData;

    public int step;
    public boolean success;
    public int errorType;
    public String message;

    public boolean fromCache;

    // User-Agent and Cookie headers built from the received cookies
    private Map<String, String> requestHeaders;

    public SniffingInfo() {
    }

    private String buildCookieHeader(List<String> cookies) {
        StringBuilder sb = new StringBuilder();
        // Each entry is a full Set-Cookie value. Only the name=value part before the first ';' is
        // kept, and the parts are joined with "; ". For ["a=1; Path=/", "b=2"] the result is "a=1;
        // b=2".
        for (int i = 0; i < cookies.size(); i++) {
            if (i > 0) {
                sb.append("; ");
            }

            String cookie = cookies.get(i);
            String[] strings = cookie.split(";");
            // split drops trailing empty strings, so a value of just ";" gives an empty array, and
            // the whole value is appended instead.
            if (strings.length > 0) {
                sb.append(strings[0]);
            } else {
                sb.append(cookie);
            }
        }

        return sb.toString();
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    /**
     * Copies references, so the headers and formData maps are shared with others. Cookies, result
     * fields and requestHeaders are not copied.
     */
    public void copyFrom(SniffingInfo others) {
        url = others.url;
        userAgent = others.userAgent;
        headers = others.headers;
        formData = others.formData;
    }

    public String getUrl() {
        return url;
    }

    public void applyCookies(SniffingInfo cached) {
        cookies = cached.cookies;

        // requestHeaders is built only from a non-empty list and uses defaultUserAgent rather than
        // this instance's userAgent. With null or empty cookies, any earlier requestHeaders stay
        // as they were.
        if (cookies != null && cookies.size() > 0) {
            requestHeaders = new HashMap<String, String>();
            requestHeaders.put(USER_AGENT, defaultUserAgent);
            requestHeaders.put(COOKIE, buildCookieHeader(cookies));
        }
    }

    @Override
    public String toString() {
        return "{source=" + url +
                " step=" + step +
                " success=" + success +
                " error=" + errorType +
                " message=[" + message + "]" +
                " cache=" + fromCache +
                '}';
    }
}
