/*
 * Built by FeedbackActivity with the trimmed text, contact, type and image path, then enqueued;
 * buildRequest assembles the body and parseResult reads the response text. buildRequest turns the
 * form fields into UTF-8 text parts and, when the image file exists and zips, adds it as an
 * application/zip part. parseResult reports success only for a JSON body whose status is 0.
 */
package com.obmeria.moviehunter.ui.setting.feedback;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.taldatec.common.file.FileUtils;
import com.taldatec.common.logging.LogUtil;
import com.taldatec.http.core.HttpRequest;
import com.taldatec.http.multipart.FilePart;
import com.taldatec.http.multipart.MultipartEntity;
import com.taldatec.http.multipart.Part;
import com.taldatec.http.multipart.StringPart;
import com.taldatec.http.task.HttpRequestTask;
import com.obmeria.moviehunter.common.config.ServerConfig;
import com.obmeria.moviehunter.common.util.CacheDirs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Submits user feedback as a multipart POST, with an optional zipped image attachment.
 */
public class FeedbackRequest extends HttpRequestTask {
    private static final String logTag = FeedbackRequest.class.getSimpleName();

    private int category; // 213: problem; 214: suggestion
    private String content;
    private String imagePath;
    private String contact;

    public FeedbackRequest(Context context, int feedType, String content, String picPath, String contactInfo) {
        super(context);
        this.category = feedType;
        this.content = content;
        this.imagePath = picPath;
        this.contact = contactInfo;
    }

    /**
     * Besides the user's values the form carries fixed product and language codes, sent as
     * strings.
     */
    private Map<String, String> buildFormFields() {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("product", String.valueOf(11));
        fields.put("language", String.valueOf(0));
        fields.put("content", this.content);
        fields.put("contact", this.contact);
        fields.put("category", String.valueOf(this.category));

        return fields;
    }

    private File compressAttachment(File sourceFile) {
        File cacheDir = CacheDirs.getCacheDir(context);
        // The zip goes into the app cache dir, named after the hashCode of the source file name,
        // so a name hashing to -42 gives -42.zip; two images with the same file name share one zip
        // path.
        String targetPath = cacheDir.getAbsolutePath()
                + File.separator + sourceFile.getName().hashCode() + ".zip";

        try {
            FileUtils.zip(sourceFile.getAbsolutePath(), targetPath);
        } catch (IOException e) {
            // On a zip failure null is returned, so an earlier zip left under the same name is
            // not attached.
            e.printStackTrace();
            return null;
        }

        return new File(targetPath);
    }

    @Override
    protected void buildRequest() {
        setMethod(HttpRequest.Method.METHOD_POST);

        Map<String, String> params = buildFormFields();
        File file = null;
        // An empty or null path means no attachment is tried.
        if(!TextUtils.isEmpty(imagePath)) {
            file = new File(imagePath);
        }

        List<Part> partList = new ArrayList<Part>();
        try {
            if (file != null && file.exists()) {
                File zipFile = compressAttachment(file);
                // The part is added only when zipping returned a file that exists.
                if(zipFile != null && zipFile.exists()) {
                    partList.add(new FilePart("attachment", zipFile, "application/zip", null));
                }
            }

            // HashMap iteration has no fixed order, so the text parts may appear in any order.
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    LogUtil.logDebugTagged("debug2", "entry:" + entry.getKey());
                    partList.add(new StringPart(entry.getKey(), entry.getValue(), "UTF-8"));
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Part[] parts = partList.toArray(new Part[partList.size()]);
        MultipartEntity multipartEntity = new MultipartEntity(parts);
        setEntity(multipartEntity);

        // The header value comes from the entity, so it carries the same multipart boundary the
        // body is written with.
        addHeader("Content-Type",
                multipartEntity.getContentType().getValue());
        LogUtil.logDebugTagged(logTag, "Content-Type: " + getHeaders().get("Content-Type"));

        setUrl(ServerConfig.oursBaseUrl + "/feedback/index.php?m=Admin&c=import&a=submitFeedback");
    }

    @Override
    protected boolean parseResult(String jsonData, boolean fromCache) {
        boolean isSuc = false;

        // Null or empty responses count as failure without parsing.
        if ((jsonData != null) && (jsonData.length() > 0)) {
            try {
                JSONObject resJson = new JSONObject(jsonData);
                // getInt throws when status is missing or not a number, which lands in the catch
                // and yields false; for example {"status":0} succeeds, while
                // {"status":3,"msg":"x"} logs x and fails.
                int status = resJson.getInt("status");
                if(status == 0) {
                    isSuc = true;
                } else {
                    String error = resJson.optString("msg");
                    LogUtil.logErrorTagged(logTag, "error msg：" + error);
                }
            } catch(Exception e) {
                Log.e("parseResult_Exception", e.getMessage());
            }
        }

        return isSuc;
    }

}
