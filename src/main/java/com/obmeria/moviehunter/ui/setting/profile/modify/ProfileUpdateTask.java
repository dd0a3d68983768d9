/*
 * Posts a profile update to the server as multipart form data and parses the reply. buildRequest
 * adds a "headportrait" file part when the avatar path names an existing file and a "name" part
 * when the name is non-empty, then sets the headers and URL. parseResult fills mName and
 * mAvatarUrl from the reply's data object and returns true only when retCode is 0; callers read
 * those fields after success.
 */
package com.obmeria.moviehunter.ui.setting.profile.modify;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.taldatec.common.logging.LogUtil;
import com.taldatec.http.multipart.FilePart;
import com.taldatec.http.multipart.MultipartEntity;
import com.taldatec.http.multipart.Part;
import com.taldatec.http.multipart.StringPart;
import com.taldatec.http.core.HttpRequest;
import com.taldatec.http.task.HttpRequestTask;
import com.obmeria.moviehunter.common.config.LogHeaders;
import com.obmeria.moviehunter.common.config.ServerConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ProfileUpdateTask extends HttpRequestTask {


    private static final String TAG = ProfileUpdateTask.class.getSimpleName();

    /**
     * Inputs are a nickname and a local image path; either may be null or empty, and is then left
     * out of the request.
     */
    private String name;
    private String avatar;

    /**
     * Null until parseResult sees retCode 0.
     */
    public String mName;
    public String mAvatarUrl;

    public ProfileUpdateTask(Context context, String name, String avatar) {
        super(context);
        this.name = name;
        this.avatar = avatar;
    }

    /**
     * Holds only the name field; its value may be null, which the loop in buildRequest skips.
     */
    private Map<String, String> buildFormFields() {
        Map<String, String> fields = new HashMap<>();
        fields.put("name", name);
        return fields;
    }

    @Override
    protected void buildRequest() {
        setMethod(HttpRequest.Method.METHOD_POST);

        Map<String, String> fields = buildFormFields();
        File file = null;
        if(!TextUtils.isEmpty(avatar)) {
            file = new File(avatar);
        }
        List<Part> parts = new ArrayList<>();
        try {

            // A missing file is left out silently. The file part is added before the name loop, so
            // if FilePart throws FileNotFoundException the name part is skipped as well.
            if (file != null && file.exists()) {
                parts.add(new FilePart("headportrait", file));
            }

            if (fields != null && fields.size() > 0) {
                for (Map.Entry<String, String> entry : fields.entrySet()) {
                    LogUtil.logDebugTagged("debug2", "entry:" + entry.getKey());
                    // Empty values are dropped, so a nickname update sends only "name" and an
                    // avatar update only "headportrait".
                    if(!TextUtils.isEmpty(entry.getValue())) {
                        parts.add(new StringPart(entry.getKey(), entry.getValue(), "UTF-8"));
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Part[] all = parts.toArray(new Part[parts.size()]);

        MultipartEntity multipartEntity = new MultipartEntity(all);

        setEntity(multipartEntity);

        LinkedHashMap<String, String> headers = new LinkedHashMap<>();

        // Headers start as a fresh map filled only with the log parameters.
        LogHeaders.addLogParams(context, headers);
        setHeaders(headers);

        // The Content-Type comes from the entity so that it carries the entity's multipart
        // boundary. It is set after setHeaders, which replaces every header.
        setHeader("Content-Type", multipartEntity.getContentType().getValue());
        LogUtil.logDebugTagged(TAG, "Content-Type: " + getHeaders().get("Content-Type"));

        setUrl(ServerConfig.defaultApiBaseUrl + "/Video/UpdateProfile");
    }

    /**
     * fromCache is not used. A reply such as
     * {"retCode":0,"data":{"name":"neo","headportrait":"u"}} gives true with both fields set. A
     * nonzero retCode logs the optional msg and gives false, and empty text gives false.
     */
    @Override
    protected boolean parseResult(String resultStr, boolean fromCache) {
        boolean ret = false;
        LogUtil.logDebugTagged(TAG, "result ==" + resultStr);
        if (!TextUtils.isEmpty(resultStr)) {
            try {
                JSONObject rootObject = new JSONObject(resultStr);
                int retCode = rootObject.getInt("retCode");
                if (retCode == 0) {
                    JSONObject wrapObject = rootObject.getJSONObject("data");
                    // getString throws if either key is missing; the exception lands in the catch
                    // and leaves the result false.
                    mName = wrapObject.getString("name");
                    mAvatarUrl = wrapObject.getString("headportrait");
                    LogUtil.logDebugTagged(TAG, "mName=" + mName + " mAvatarUrl=" + mAvatarUrl);
                    ret = true;

                } else {
                    String msg = rootObject.optString("msg");
                    LogUtil.logErrorTagged(TAG, "error msg：" + msg);
                }

            } catch (Exception e) {
                Log.e("parseResult_Exception", e.getMessage());
            }
        }
        return ret;
    }

}
