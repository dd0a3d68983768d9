/*
 * Contract for one GET or POST whose body a ResponseParser turns into a value, delivered as a
 * Response to a Callback. Options control caching and timeout, ThreadMode picks where callbacks
 * run, and int-keyed tags carry caller data.
 */
package com.taldatec.requester;

import java.util.Map;

public interface Requester {

    Requester setCallbackThread(ThreadMode callbackThread);

    Object getTag(int key);

    void setTag(int key, Object value);

    void setOptions(RequestOptions options);

    void executeGet(String url, Map<String, String> headers, ResponseParser<String, ?> parser, Callback callback);

    void executePost(String url, Map<String, String> headers, String body, ResponseParser<String, ?> parser, Callback callback);

    void setRetryCount(int retryCount);

    String getCacheKey();

    void cancel();

    public static class RequestOptions {
        /**
         * 是否启用缓存
         * true，请求前先读取已保存的缓存或assets中的缓存
         */
        public boolean cacheEnabled;
        /**
         * 是否存储结果
         * true, 仅在请求成功后存储结果
         */
        public boolean saveCache;
        /**
         * 网络请求出错后是否使用缓存
         */
        public boolean readCacheOnError;
        /**
         * 只使用缓存
         */
        public boolean cacheOnly;
        /**
         * 缓存key
         */
        public String cacheKey;
        /**
         * 网络请求超时时间
         */
        public long timeout;

    }

    /**
     * RequesterImpl accepts MAIN_THREAD for callbacks but rejects it for execution.
     */
    enum ThreadMode {
        /**
         * run on a worker thread
         */
        WORKER_THREAD,
        /**
         * run on the main thread
         */
        MAIN_THREAD,
        /**
         * run directly, without posting to another thread
         */
        IMMEDIATE
    }

    /**
     * In RequesterImpl the same Response object arrives for cache hits, successes and failures, so
     * check success and fromCache.
     */
    public interface Callback {
        void onResult(Response response);
    }
    
}
