/*
 * A base for HTTP jobs on OkHttp. A subclass fills the request in buildRequest. execute runs
 * everything synchronously on the calling thread: it builds an OkHttp request, calls it through a
 * per-run client derived from the shared one, and streams the body to TaskCallbacks. Results such
 * as httpCode, error, dataSize and serverIp live in fields that execute resets, so one instance
 * can run again, and the getters read the latest run. Both logger and callbacks must be assigned
 * before execute, since it calls them without null checks.
 */
package com.taldatec.http.core;

import android.content.Context;

import com.obmeria.network.ClientHolder;
import com.taldatec.common.release.Releasable;
import com.taldatec.http.multipart.MultipartEntity;
import com.taldatec.network.cache.ResponseCache;
import com.taldatec.network.http.NetworkListener;
import com.taldatec.network.http.RequestBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One HTTP request on the shared OkHttp client. A run builds the request (buildRequest), lets the
 * network listeners add headers, calls onFinish before any I/O, then streams the body through
 * onData and ends with onResponse, or ends with onError. A cancelled task stays cancelled: its
 * request is still sent, and only its result is dropped.
 */
public abstract class Task implements Releasable {

    protected Context context;
    protected TaskObserver logger;
    /**
     * Reset to -1 at the start of every run. Nothing in this class assigns another value, so
     * getErrorCode reports -1 unless a subclass sets it.
     */
    protected int errorType = -1;

    private String url;
    private HttpRequest.Method method = HttpRequest.Method.METHOD_GET;
    /**
     * Kept across runs: execute does not clear it, so values from a previous run stay unless
     * buildRequest or setHeaders replaces them.
     */
    private final RequestBuilder headers = new RequestBuilder();
    private byte[] body;
    private MultipartEntity entity;
    private long timeout;
    private int retryCount;
    private TaskCallbacks callbacks;
    private int taskId;

    /**
     * volatile so that a cancel from another thread is seen by the check in fail.
     */
    private volatile boolean cancelled;
    private TaskError error;
    private String errorMessage;
    private String result;
    /**
     * 0 until a response arrives, then the status code even for an error status.
     */
    private int httpCode;
    private boolean hitCache;
    /**
     * Counts the bytes passed to onData after gzip decoding, so it can exceed contentSize.
     */
    private long dataSize;
    /**
     * The body length from the response; -1 when unknown or before a body is read.
     */
    private int contentSize;
    /**
     * Written by the network interceptor; volatile so other threads read the latest address.
     */
    private volatile String serverIp;

    public Task(Context context) {
        this.context = context;
    }

    /** sets url, method, headers and body; runs at the start of every run */
    protected abstract void buildRequest();

    /** runs the task on the calling thread */
    public void execute(List<NetworkListener> listeners) {
        // Clear the previous run's results so the getters never mix two runs.
        errorType = -1;
        error = null;
        errorMessage = null;
        result = null;
        httpCode = 0;
        hitCache = false;
        dataSize = 0;
        contentSize = -1;
        try {
            buildRequest();
            logger.onRequestStart(url);
            for (NetworkListener listener : listeners) {
                // Listeners write into the same map that newRequest copies, after buildRequest has
                // set its own values.
                listener.onPrepareRequest(headers);
            }
            callbacks.onFinish(this);
            perform();
        } finally {
            // onFinished runs even when buildRequest, a listener or a callback throws.
            logger.onFinished();
        }
    }

    private void perform() {
        Response response;
        try {
            // newRequest is inside the try, so an IOException while writing a multipart entity is
            // also reported as ERROR_IO. OkHttp's url() throws IllegalArgumentException for an
            // unparseable URL, which becomes ERROR_MALFORMEDURL.
            response = call(newRequest());
        } catch (IllegalArgumentException e) {
            fail(TaskError.ERROR_MALFORMEDURL, e);
            return;
        } catch (IOException e) {
            fail(TaskError.ERROR_IO, e);
            return;
        }
        ResponseBody responseBody = response.body();
        try {
            httpCode = response.code();
            result = response.message();
            // True whenever OkHttp used a cached response, including a conditional hit revalidated
            // with the server.
            hitCache = response.cacheResponse() != null;
            logger.onResponse();
            // A non-2xx status keeps its status message in result, and errorMessage becomes, for
            // example, "HTTP 404".
            if (!response.isSuccessful()) {
                fail(TaskError.ERROR_HTTP, null);
                return;
            }
            // contentLength is -1 when the length is unknown, for example with a chunked body.
            contentSize = (int) responseBody.contentLength();
            // A gzip header set by hand turns off OkHttp's own decoding.
            InputStream in = responseBody.byteStream();
            if ("gzip".equalsIgnoreCase(response.header("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                dataSize += n;
                // buf is reused, so onData must consume the first n bytes before it returns.
                callbacks.onData(this, buf, n);
            }
        } catch (IOException e) {
            fail(TaskError.ERROR_IO, e);
            return;
        } finally {
            // Closed in finally on every path, including the error returns above.
            responseBody.close();
        }
        // Reached only after the whole body was read without an error.
        callbacks.onResponse(this);
    }

    private Request newRequest() throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // Null values are skipped. header() replaces any earlier value, so one value per name
            // is sent.
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        // Only POST gets a body; GET sends headers alone.
        if (method == HttpRequest.Method.METHOD_POST) {
            if (entity != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The whole multipart body is buffered in memory and sent with the entity's own
                // Content-Type, boundary included.
                entity.writeTo(out);
                builder.post(RequestBody.create(MediaType.parse(entity.getContentType().getValue()), out.toByteArray()));
            } else {
                // The Content-Type header set by the task stays as it is.
                builder.post(RequestBody.create(null, body != null ? body : new byte[0]));
            }
        }
        return builder.build();
    }

    private Response call(Request request) throws IOException {
        // A fresh client per call, derived from the shared one, so per-task timeouts, cache and
        // interceptor do not touch other tasks.
        OkHttpClient.Builder builder = ClientHolder.getClient().newBuilder();
        if (timeout > 0) {
            builder.connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS);
        }
        ResponseCache cache = ResponseCache.getInstance();
        // With no ResponseCache instance, the client keeps whatever cache the shared client has.
        if (cache != null) {
            builder.cache(cache.getCache());
        }
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Network interceptors run only when a request reaches the network, so a response
                // served from the cache alone leaves serverIp as it was.
                serverIp = chain.connection().route().socketAddress().getAddress().getHostAddress();
                logger.onConnected();
                return chain.proceed(chain.request());
            }
        });
        OkHttpClient client = builder.build();
        // Tries retryCount + 1 times in all: with retryCount 2, the third IOException is thrown.
        // HTTP error statuses return normally and are not retried.
        for (int i = 0; ; i++) {
            try {
                return client.newCall(request).execute();
            } catch (IOException e) {
                if (i >= retryCount) {
                    throw e;
                }
            }
        }
    }

    private void fail(TaskError taskError, Exception e) {
        error = taskError;
        // error and errorMessage are stored even for a cancelled task; only the logger and
        // callbacks are skipped.
        errorMessage = e != null ? e.getMessage() : "HTTP " + httpCode;
        if (!cancelled) {
            if (e != null) {
                logger.onError(e);
            }
            callbacks.onError(this, taskError);
        }
    }

    public Context getContext() {
        return context;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMethod(HttpRequest.Method method) {
        this.method = method;
    }

    public HttpRequest.Method getMethod() {
        return method;
    }

    public void addHeader(String name, String value) {
        headers.addHeader(name, value);
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    /** replaces all headers; null leaves none */
    public void setHeaders(Map<String, String> headers) {
        this.headers.clear();
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setEntity(MultipartEntity entity) {
        this.entity = entity;
    }

    /** connect, write and read timeout in milliseconds; 0 keeps the client's */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /** how many times a request that failed to connect or send is tried again */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setCallbacks(TaskCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public TaskObserver getLogger() {
        return logger;
    }

    public int getErrorCode() {
        return errorType;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public TaskError getError() {
        return error;
    }

    /** the server's status message */
    public String getResult() {
        return result;
    }

    public String getTag() {
        // A subclass ListTask with taskId 3 gives "ListTask#3"; an anonymous subclass has an empty
        // simple name, giving "#3".
        return getClass().getSimpleName() + "#" + taskId;
    }

    public void cancel() {
        // Only sets the flag; a request already in flight is not interrupted.
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void release() {
        // Releasing only cancels; the task holds no other resources of its own.
        cancel();
    }

    public String getCacheKey() {
        // The URL alone, so requests that differ only in headers or body share one key.
        return url;
    }

    public boolean isCacheEnabled() {
        // Mirrors call(), which attaches the cache only when a ResponseCache instance exists.
        return ResponseCache.getInstance() != null;
    }

    public boolean isHitCache() {
        return hitCache;
    }

    public long getDataSize() {
        return dataSize;
    }

    public String getServerIp() {
        return serverIp;
    }

    public int getContentSize() {
        return contentSize;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        // Within this class it is read only by getTag.
        this.taskId = taskId;
    }
}
