/*
 * Runs an HTTP request through the Task base class and turns its lifecycle callbacks into
 * TaskListener events, with an optional file cache. The inner callbacks collect body bytes in
 * onData. They read the cache in onFinish when cache-first or cache-only is set. In onResponse
 * they decode the bytes as UTF-8, pass them to the subclass's parseResult, then notify the
 * listener and, if asked, write the cache. errorType carries a failure code from one callback to
 * the next, and -1 is the only value onResponse accepts as clean. Listener calls are posted to the
 * Handler if one is set, and otherwise run inline on the calling thread.
 */
package com.taldatec.http.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.taldatec.common.file.FileUtils;
import com.taldatec.common.json.JsonException;
import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.util.AppConfig;
import com.taldatec.common.util.FileNameUtils;
import com.taldatec.network.cache.ResponseCache;
import com.taldatec.http.core.Task;
import com.taldatec.http.core.TaskCallbacks;
import com.taldatec.http.core.TaskError;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public abstract class HttpRequestTask extends Task {

    private static boolean debugEnabled = AppConfig.DEBUG;

    /**
     * Created on the first onData chunk and released by closeBuffer after each onResponse, so
     * every response starts from an empty buffer.
     */
    private ByteArrayOutputStream responseBuffer;

    /**
     * Set only by parseRetFields, which runs when parseResult fails, so TaskLogger can still
     * report the body's status after a failed parse.
     */
    private String retCode = "";    // retCode in response body
    private String retMsg = "";       // retMsg in response body

    protected TaskListener listener;
    private Handler handler;

    /**
     * The cache file name comes from FileNameUtils.cacheFileName(getCacheKey()), while the asset
     * fallback in readCache uses this field as given.
     */
    private String cacheKey;
    private boolean cacheFirst;
    private boolean saveCache;
    private boolean readCacheOnError;
    private boolean cacheOnly;

    private TaskCallbacks callback = new TaskCallbacks() {

        @Override
        public void onError(Task task, TaskError taskError) {
            // Maps the engine error to a code: ERROR_MALFORMEDURL gives 1, ERROR_UNKNOWN gives 0,
            // and any other value gives 3.
            errorType = taskError == TaskError.ERROR_MALFORMEDURL ? 1 : taskError == TaskError.ERROR_UNKNOWN ? 0 : 3;
            // Cached data is delivered before the failure, so the listener may get onCacheSuccess
            // and then onFailure for the same request.
            if (readCacheOnError) {
                String cacheFileName = FileNameUtils.cacheFileName(getCacheKey());
                readCache(cacheFileName, false);
            }
            notifyFailure();
        }

        @Override
        public void onData(Task task, byte[] data, int size) {
            try {
                if (responseBuffer == null) {
                    // 8 KB is only the starting capacity; the stream grows as more chunks arrive.
                    responseBuffer = new ByteArrayOutputStream(8192);    // 8k
                }
                responseBuffer.write(data, 0, size);
            } catch (Exception e) {
                e.printStackTrace();
                // Code 6 makes the later onResponse stop at its first check instead of parsing a
                // partial body.
                errorType = 6;
            }
        }

        @Override
        public void onFinish(Task task) {
            // The cache is read after the transfer ends. With cacheOnly, the flag passed to
            // readCache lets the cache callback get past the cancelled check, because cancel()
            // follows at once and a posted callback runs after it.
            if (cacheFirst || cacheOnly) {
                String cacheFileName = FileNameUtils.cacheFileName(getCacheKey());
                readCache(cacheFileName, cacheOnly);
            }
            if (cacheOnly) {
                cancel();
            }
        }

        @Override
        public void onResponse(Task task) {
            String s = null;
            try {
                // Any code other than -1, set earlier by onError or onData, ends the response as a
                // failure; the outer catch turns it back into errorType through toErrorCode.
                if (errorType != -1) {
                    throw new TaskException(errorType, "error before convert");
                }
                try {
                    // If no chunk ever arrived, the buffer is still null and this catch reports
                    // code 2.
                    s = new String(responseBuffer.toByteArray(), "UTF-8");
                } catch (Exception e) {
                    throw new TaskException(2, e.getMessage(), e);
                }

                boolean parseSuc = false;
                try {
                    parseSuc = parseResult(s, false);
                } catch (Exception e) {
                    // retCode and retMsg are pulled from the raw body so they stay readable after
                    // a failed parse.
                    parseRetFields(s);
                    throw new TaskException(4, e.getMessage(), e);
                }
                if (!parseSuc) {
                    parseRetFields(s);
                    throw new TaskException(4, "peo");
                }
                // An inline listener that throws skips writeCache. With a Handler, the cache is
                // written before the posted runnable runs, and that runnable's invalidateCache
                // deletes the file again if the listener throws.
                notifySuccess();
                if (saveCache) {
                    writeCache(s);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A TaskException keeps its own code; any other exception becomes 8.
                errorType = toErrorCode(e);
                clearResponseCache();
                notifyFailure();

                // logger
                getLogger().onError(e);
            } finally {
                // Runs on success and on failure, so the next response on this task starts with no
                // buffer.
                closeBuffer();
            }
        }

    };

    /**
     * Every instance registers the inner callbacks and a TaskLogger on the base Task and then adds
     * the gzip header.
     */
    public HttpRequestTask(Context context) {
        super(context);
        super.setCallbacks(callback);
        super.logger = new TaskLogger(this);
        addDefaultHeaders();
    }

    private void addDefaultHeaders() {
        // 支持gzip压缩
        addHeader("Accept-Encoding", "gzip");
    }

    private void notifySuccess() throws TaskException {
        if (debugEnabled) {
            Log.d("HttpRequestTask", this.getClass().getSimpleName() + " success");
        }
        // Skipped when there is no listener or the task is cancelled. The posted runnable checks
        // again because cancel() may come between the post and the run.
        if (listener != null && !isCancelled()) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && !isCancelled()) {
                            try {
                                listener.onSuccess(HttpRequestTask.this);
                            } catch (Exception e) {
                                // A listener that throws invalidates both caches. In the posted
                                // case the exception is rethrown on the handler's thread; in the
                                // inline case it is thrown as code 7 into onResponse's catch,
                                // which then reports a failure.
                                invalidateCache();
                                throw new IllegalStateException("onSuccess run exception", e);
                            }
                        }
                    }
                });
            } else {
                try {
                    listener.onSuccess(this);
                } catch (Exception e) {
                    invalidateCache();
                    throw new TaskException(7, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Dispatches the same way as notifySuccess, but exceptions from onFailure are not caught here.
     */
    private void notifyFailure() {
        if (debugEnabled) {
            StringBuilder sb = new StringBuilder(256);
            sb.append(this.getClass().getSimpleName()).append(" failed: ");
            sb.append("httpCode=").append(getHttpCode()).append(" errorCode=").append(getErrorCode());
            Log.d("HttpRequestTask", sb.toString());
        }
        if (listener != null && !isCancelled()) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && !isCancelled()) {
                            listener.onFailure(HttpRequestTask.this);
                        }
                    }
                });
            } else {
                listener.onFailure(this);
            }
        }
    }

    /**
     * Deletes the saved file only when this task uses the file cache; a missing file or a delete
     * error is ignored.
     */
    private void deleteCacheFile() {
        if (saveCache || cacheFirst) {
            try {
            	getContext().deleteFile(FileNameUtils.cacheFileName(getCacheKey()));
            } catch (Exception e) {
            }
        }
    }

    private void invalidateCache() {
        if (AppConfig.DEBUG) {
            Log.i("HttpRequestTask","cache invalid, clear cache");
        }
        deleteCacheFile();
        clearResponseCache();
    }

    private int toErrorCode(Exception e) {
        int errCode = 8;
        if (e instanceof TaskException) {
            errCode = ((TaskException) e).errorCode;
        }
        return errCode;
    }

    /**
     * Prefers the file written by writeCache and otherwise falls back to an asset named by
     * cacheKey. The content is parsed with fromCache true. Empty content, a false parse or a parse
     * exception produce no callback, so a cache miss stays silent.
     */
    private void readCache(String cacheFileName, boolean cancelHttpWhenSuccessCache) {
        //返回文件内容 assets
        String content = null;
        if (FileUtils.exists(getContext(), cacheFileName)) {
            content = FileUtils.readText(getContext(), cacheFileName);
        } else if (!TextUtils.isEmpty(cacheKey)) {
            content = FileUtils.readAsset(getContext(), cacheKey);
        }
        if (!TextUtils.isEmpty(content)) {
            if (debugEnabled) {
                Log.d("HttpRequestTask", this.getClass().getSimpleName() + " readCache:" + content);
            }
            try {
                boolean parseSuc = parseResult(content, true);
                if (parseSuc) {
                    notifyCacheSuccess(cancelHttpWhenSuccessCache);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the raw body text rather than the parsed result, so readCache runs parseResult on it
     * again.
     */
    private void writeCache(String s) {
        String cacheFileName = FileNameUtils.cacheFileName(getCacheKey());
        FileUtils.writeText(getContext(), cacheFileName, s);
    }

    /**
     * Fetch retCode & retMsg from the response string when parseResult fails,
     * so these two fields are still available.
     */
    private void parseRetFields(String s) {
        try {
            JSONObject jObj = new JSONObject(s);
            // Defaults apply when a key is absent; if the body is not a JSON object, both fields
            // keep their previous values.
            retCode = jObj.optString("retCode", "1024");
            retMsg = jObj.optString("retMsg", "erma");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cancelHttpWhenSuccessCache lets the cache result reach the listener even after cancel();
     * cacheOnly relies on this.
     */
    private void notifyCacheSuccess(final boolean cancelHttpWhenSuccessCache) throws TaskException {
        if (debugEnabled) {
            Log.d("HttpRequestTask", this.getClass().getSimpleName() + " successCache");
        }
        if (listener != null && (!isCancelled() || cancelHttpWhenSuccessCache)) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && (!isCancelled() || cancelHttpWhenSuccessCache)) {
                            try {
                                listener.onCacheSuccess(HttpRequestTask.this);
                            } catch (Exception e) {
                                invalidateCache();
                                throw new IllegalStateException("onCacheSuccess run exception", e);
                            }
                        }
                    }
                });
            } else {
                try {
                    listener.onCacheSuccess(this);
                } catch (Exception e) {
                    invalidateCache();
                    throw new TaskException(7, e.getMessage(), e);
                }
            }
        }
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    /**
     * Release reponse stream if it opened
     */
    protected void closeBuffer() {
        try {
            if (responseBuffer != null) {
                responseBuffer.close();
                responseBuffer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes this task's key from the ResponseCache singleton when it exists; called on every
     * failed response and whenever a listener throws.
     */
    public void clearResponseCache() {
        String cacheKey = getCacheKey();
        LogUtil.logDebugTagged("HttpRequestTask", "clearRespCache : " + cacheKey);
        ResponseCache cache = ResponseCache.getInstance();
        if (cache != null) {
            cache.remove(cacheKey);
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * Subclasses build their result from json and return true on success. For network data, false
     * or a JsonException counts as a parse failure with code 4; for cached data it is ignored.
     */
    protected abstract boolean parseResult(String json, boolean fromCache) throws JsonException;

    public void setSaveCache(boolean cache) {
        this.saveCache = cache;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    /**
     * cacheFirst and cacheOnly are read in onFinish, readCacheOnError in onError, and saveCache
     * after a successful onResponse, so set them before the task runs.
     */
    public void setCacheFirst(boolean cacheFirst) {
        this.cacheFirst = cacheFirst;
    }

    public void setReadCacheOnError(boolean readCacheOnError) {
        this.readCacheOnError = readCacheOnError;
    }

    public void setCacheOnly(boolean cacheOnly) {
        this.cacheOnly = cacheOnly;
    }

}
