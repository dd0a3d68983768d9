/*
 * Splits a URL into its parts and a key-to-value map of its query so parameters can be added or
 * replaced and the URL rebuilt by toString. The map keeps raw, undecoded values in first-seen
 * order; addParams either appends new pairs to the existing query text or, once a value actually
 * changes, regenerates the whole query from the map through rebuildQuery. In debug builds the
 * constructor checks that rebuilding an untouched URL reproduces it exactly.
 */
package com.taldatec.common.network;

import android.text.TextUtils;
import android.util.Log;

import com.taldatec.common.util.AppConfig;

import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class UrlModifier {

    private String protocol;
    private String authority;
    private String path;
    private String query;
    private String ref;

    private Map<String, String> params;

    public UrlModifier(URL url) {
        protocol = url.getProtocol();
        authority = url.getAuthority();
        path = url.getPath();
        query = url.getQuery();
        ref = url.getRef();

        // Values are stored undecoded, so the map and the query text stay in the same form.
        params = parseQuery(false);

        if (AppConfig.DEBUG) {
            Log.d("URLModifier", "protocol=" + protocol + " authority=" + authority + " path=" + path + " query=" + query + " ref=" + ref);
            verify(url, this);
        }
    }

    public static void verify(URL url, UrlModifier modifier) {
        String rebuiltUrl = modifier.toString();
        // A mismatch, for example a URL ending in a bare '?' whose empty query toString drops,
        // throws IllegalStateException out of the constructor.
        if (!TextUtils.equals(rebuiltUrl, url.toString())) {
            throw new IllegalStateException("check the url test error, origin=" + url + " new=" + rebuiltUrl);
        }
    }

    private Map<String, String> parseQuery(boolean needDecode) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        if (query == null || query.length() == 0) {
            return params;
        }
        // Items without '=' or with an empty key are left out of the map, and a repeated key keeps
        // its last value. Example: a=1&flag&a=2&=x gives {a=2}.
        String[] items = query.split("&");
        for (String item : items) {
            int eq = item.indexOf("=");
            if (eq == -1) {
                continue;
            }
            String key = item.substring(0, eq);
            if (!TextUtils.isEmpty(key)) {
                String value = item.substring(eq + 1);
                if (value == null) {
                    value = "";
                }
                if (needDecode) {
                    value = URLDecoder.decode(value);
                }
                params.put(key, value);
            }
        }
        return params;
    }

    public Map<String, String> copyParams() {
        return new LinkedHashMap<String, String>(params);
    }

    /**
     * The decoded form is parsed fresh from the query text each time; the undecoded form is a
     * copy, so callers cannot alter the map.
     */
    public Map<String, String> getParams(boolean needDecode) {
        if (!needDecode) {
            return copyParams();
        } else {//没有缓存,直接解析
            return parseQuery(true);
        }
    }

    /**
     * Example: on query a=1, adding {b=2} appends to give a=1&b=2, adding {a=1} changes nothing,
     * and adding {a=3} rebuilds the query from the map as a=3.
     */
    public void addParams(Map<String, String> params, boolean needEncode) {
        if (params == null || params.size() == 0) {
            return;
        }

        boolean hasModify = false;//参数是否发生过修改
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(query)) {
            builder.append(query);
        }

        Set<Map.Entry<String, String>> entrySet = params.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            String key = entry.getKey();
            String v = entry.getValue();
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            String value;
            if (v == null) {//使用空字符串替换
                value = "";
            } else {
                value = v;
            }
            if (needEncode) {
                value = URLEncoder.encode(value);
            }
            String oldValue = this.params.put(key, value);
            // Once a change is seen, later new keys are not appended here because the rebuild from
            // the map includes them.
            if (!hasModify && oldValue == null) {//旧值不存在,查无此参数
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(key).append('=').append(value);
            } else if (!TextUtils.equals(oldValue, value)) {
                hasModify = true;
            }
        }

        if (hasModify) {
            // the map holds every value in its query form already
            rebuildQuery(false);
        } else {
            // Appending keeps the original query text as it was, including items the map dropped.
            query = builder.toString();
        }
    }

    /**
     * Rebuilding writes only what the map holds, so items without '=' and earlier duplicates of a
     * key disappear from the query.
     */
    public void rebuildQuery(boolean needEncode) {
        if (this.params == null || this.params.size() == 0) {
            query = "";
            return;
        }
        StringBuilder builder = new StringBuilder();
        Set<Map.Entry<String, String>> entrySet = this.params.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            String key = entry.getKey();
            String v = entry.getValue();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String value;
            if (v == null) {//使用空字符串替换
                value = "";
            } else {
                value = v;
            }
            if (needEncode) {
                value = URLEncoder.encode(value);
            }
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(key).append("=").append(value);
            // Replacing an existing key's value is not a structural change to the LinkedHashMap,
            // so the iteration is unaffected; with needEncode the encoded value is stored, so a
            // second call with true encodes again.
            params.put(key, value);//放回缓存
        }
        query = builder.toString();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(protocol);
        builder.append(':');
        if (authority != null) {
            builder.append("//");
            builder.append(authority);
        }
        if (path != null) {
            builder.append(path);
        }
        if (!TextUtils.isEmpty(query)) {
            builder.append('?');
            builder.append(query);
        }
        if (!TextUtils.isEmpty(ref)) {
            builder.append('#');
            builder.append(ref);
        }
        return builder.toString();
    }
}
