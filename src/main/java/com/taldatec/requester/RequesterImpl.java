/*
 * Implements Requester on top of HttpRequestTask and acts as its own TaskListener. An execute call
 * stores url, headers, body, parser and callback, attaches the current callback Handler and hands
 * the task to NetworkManager. buildRequest later turns those fields into the HTTP request,
 * parseResult runs the parser, and the three listener methods fill the one shared Response and
 * pass it to the callback. setOptions maps onto the base cache setters, and cancel swaps in a
 * no-op callback and parser.
 */
package com.taldatec.requester;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.taldatec.common.app.AppContext;
import com.taldatec.common.json.JsonException;
import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.util.AppConfig;
import com.taldatec.http.core.HttpRequest;
import com.taldatec.http.core.Task;
import com.taldatec.http.task.HttpRequestTask;
import com.taldatec.http.task.NetworkManager;
import com.taldatec.http.task.TaskListener;

import java.util.Map;

public class RequesterImpl extends HttpRequestTask implements Requester, TaskListener {

    /**
     * Shared by all instances and created on first WORKER_THREAD use with double-checked locking;
     * volatile makes the fully built Handler visible to other threads.
     */
    private static volatile Handler workerHandler;
    protected static boolean debugEnabled = AppConfig.DEBUG;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A placeholder that keeps callback non-null, both before the first execute and after cancel.
     */
    private static final Callback EMPTY_CALLBACK = new Callback() {
        @Override
        public void onResult(Response response) {
        }
    };

    String url;
    Map<String, String> headers;
    String body;
    /**
     * volatile because cancel() may replace it while parseResult reads it on another thread.
     */
    volatile ResponseParser<String, ?> parser;

    private SparseArray<Object> tags;
    private RequestOptions options;
    Callback callback = EMPTY_CALLBACK;
    private Handler callbackHandler = mainHandler;
    private boolean immediate = false;
    /**
     * One Response per requester, reused by every callback, so cache and network results change
     * the same object.
     */
    Response response = new Response();

    /**
     * By default, requests are queued on NetworkManager and results are delivered on the main
     * thread.
     */
    RequesterImpl() {
        super(AppContext.get());
        response.requester = this;
        setExecutionThread(ThreadMode.WORKER_THREAD);
        setCallbackThread(ThreadMode.MAIN_THREAD);
    }

    private static Handler getWorkerHandler() {
        if (workerHandler == null) {
            synchronized (RequesterImpl.class) {
                if (workerHandler == null) {
                    HandlerThread ht = new HandlerThread("Requester-Callback-Worker");
                    ht.start();
                    workerHandler = new Handler(ht.getLooper());
                }
            }
        }
        return workerHandler;
    }

    @Override
    protected void buildRequest() {
        // The caller's headers go in first and the gzip header is added after them. POST always
        // gets the form Content-Type, and the body is attached only when non-empty, encoded with
        // the platform default charset.
        setUrl(url);
        if (debugEnabled) {
            Log.d("Requester", "onSetup URL=" + url);
        }
        setHeaders(headers);
        addHeader("Accept-Encoding", "gzip");
        if (getMethod() == HttpRequest.Method.METHOD_POST) {
            addHeader("Content-Type", "application/x-www-form-urlencoded");
            
            if (!TextUtils.isEmpty(body)) {
                LogUtil.logDebugTagged("Requester", "post content:" + body);
                setBody(body.getBytes());
            }
        }
    }

    /**
     * Takes effect only for later executeGet/executePost calls, because those hand callbackHandler
     * to setHandler. A null handler makes the base class call the listener inline.
     */
    @Override
    public Requester setCallbackThread(ThreadMode threadMode) {
        switch (threadMode) {
            case MAIN_THREAD:
                callbackHandler = mainHandler;
                break;
            case IMMEDIATE:
                callbackHandler = null;
                break;
            case WORKER_THREAD:
                callbackHandler = getWorkerHandler();
                break;
        }
        return this;
    }

    @Override
    public Object getTag(int key) {
        return tags != null ? tags.get(key) : null;
    }

    @Override
    public void setTag(int key, Object tag) {
        // Created on the first setTag, with room for two keys.
        if (tags == null) {
            tags = new SparseArray<>(2);
        }
        tags.put(key, tag);
    }

    @Override
    public void onCacheSuccess(Task task) {
        response.fromCache = true;
        response.success = true;
        response.errorCode = getErrorCode();
        response.httpCode = getHttpCode();

        callback.onResult(response);
    }

    @Override
    public void setOptions(RequestOptions options) {
        // A null options object is ignored and keeps the earlier settings; otherwise every field
        // overwrites the current value, including a null cacheKey or a zero timeout.
        if (options != null) {
            setCacheFirst(options.cacheEnabled);
            setSaveCache(options.saveCache);
            setReadCacheOnError(options.readCacheOnError);
            setCacheOnly(options.cacheOnly);
            setCacheKey(options.cacheKey);
            setTimeout(options.timeout);
            this.options = options;
        }
    }

    @Override
    public void addHeader(String key, String value) {
        super.addHeader(key, value);
        if (debugEnabled) {
            Log.d("Requester", "add header: " + key + "=" + value);
        }
    }

    @Override
    public void executeGet(String url, Map<String, String> headers, ResponseParser<String, ?> parser, Callback callback) {
        // Validation runs before any field changes, so a rejected call leaves the previous
        // request's state untouched.
        if (TextUtils.isEmpty(url))
            throw new IllegalArgumentException("url is null");
        if (parser == null)
            throw new IllegalArgumentException("Parser is null");
        if (callback == null)
            throw new IllegalArgumentException("OnResponse is null");

        this.url = url;
        this.headers = headers;
        this.body = "";
        this.parser = parser;
        this.callback = callback;

        // Registering this object as the listener routes outcomes to onCacheSuccess, onSuccess and
        // onFailure below.
        setListener(this);
        setHandler(callbackHandler);
        setMethod(HttpRequest.Method.METHOD_GET);

        // IMMEDIATE runs the task through executeNow; otherwise it is queued.
        if (immediate) {
            NetworkManager.getInstance().executeNow(this);
        } else {
            NetworkManager.getInstance().enqueue(this);
        }
    }

    @Override
    public void executePost(String url, Map<String, String> headers, String body, ResponseParser<String, ?> parser, Callback callback) {
        if (TextUtils.isEmpty(url))
            throw new IllegalArgumentException("url is null");
        if (parser == null)
            throw new IllegalArgumentException("Parser is null");
        if (callback == null)
            throw new IllegalArgumentException("OnResponse is null");

        this.url = url;
        this.headers = headers;
        this.body = body;
        this.parser = parser;
        this.callback = callback;

        // A null body becomes "", which buildRequest then skips.
        if (this.body == null) {
            this.body = "";
        }
        setListener(this);
        setHandler(callbackHandler);
        setMethod(HttpRequest.Method.METHOD_POST);

        if (immediate) {
            NetworkManager.getInstance().executeNow(this);
        } else {
            NetworkManager.getInstance().enqueue(this);
        }
    }

    @Override
    protected boolean parseResult(String content, boolean fromCache) throws JsonException {
        if (debugEnabled) {
            Log.d("Requester", "parseResult fromCache=" + fromCache + " result=" + content);
        }
        response.fromCache = fromCache;
        // A null result from the parser is the failure signal that HttpRequestTask turns into code
        // 4; the parser may also fill rawBody, retCode and retMsg on the response.
        response.data = parser.parse(content, response);
        return response.data != null;
    }

    public Requester setExecutionThread(ThreadMode threadMode) {
        // MAIN_THREAD is rejected here; the constructor selects WORKER_THREAD.
        switch (threadMode) {
            case MAIN_THREAD:
                throw new IllegalArgumentException("Requester should not be executed on MAIN_THREAD");
            case IMMEDIATE:
                immediate = true;
                break;
            case WORKER_THREAD:
                immediate = false;
                break;
        }
        return this;
    }

    @Override
    public void onSuccess(Task task) {
        response.fromCache = false;
        response.success = true;
        response.errorCode = getErrorCode();
        response.httpCode = getHttpCode();

        callback.onResult(response);
    }

    @Override
    public void onFailure(Task task) {
        response.fromCache = false;
        response.success = false;
        response.errorCode = getErrorCode();
        response.httpCode = getHttpCode();

        callback.onResult(response);
    }

    @Override
    public synchronized void cancel() {
        // After this, late deliveries reach EMPTY_CALLBACK, and IDENTITY returns SUCCESS_MARKER
        // for any later parse without reading the body.
        super.cancel();
        callback = EMPTY_CALLBACK;
        parser = ResponseParser.IDENTITY;
    }
}
