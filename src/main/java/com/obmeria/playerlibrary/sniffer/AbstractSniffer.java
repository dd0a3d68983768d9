/*
 * Base for sniffers: subclasses start and cancel the work, then report through notifyListener,
 * which moves the result onto the main thread.
 */
package com.obmeria.playerlibrary.sniffer;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Turns a page url into stream urls. The requests run on executor; the result reaches the
 * callback on the main thread, since callers touch views with it.
 */
public abstract class AbstractSniffer<T extends SniffingInfo> {

    /**
     * The pool is static, so every sniffer shares it; a cached pool adds threads as tasks arrive
     * and reuses idle ones.
     */
    protected static final ExecutorService executor = Executors.newCachedThreadPool();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SniffCallback<T> callback;

    public void setCallback(SniffCallback<T> callback) {
        this.callback = callback;
    }

    public abstract void start(SniffingInfo source);

    public abstract void cancel();

    protected void notifyListener(final boolean success, final T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Read at delivery, so nothing reaches a callback cleared by release().
                if (callback != null) {
                    callback.onResult(success, result);
                }
            }
        });
    }

    public void release() {
        // Clearing the callback first means that any result produced while cancelling also finds
        // no callback.
        setCallback(null);
        cancel();
    }
}
