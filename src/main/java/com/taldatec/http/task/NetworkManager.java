/*
 * The process-wide entry point that runs tasks together with the registered listeners, either on
 * the caller's thread or on the shared client's dispatcher executor. enqueue only hands executeNow
 * to that executor, so both paths run the same code with the same listener list. Listeners can be
 * added at any time, even while tasks on other threads are going through the list.
 */
package com.taldatec.http.task;

import android.content.Context;

import com.obmeria.network.ClientHolder;
import com.taldatec.http.core.Task;
import com.taldatec.network.http.NetworkListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs tasks on the shared OkHttp client: now on the calling thread, or queued on the client's
 * dispatcher threads. Every listener sees each request before it is sent.
 */
public class NetworkManager {

    private static final NetworkManager instance = new NetworkManager();

    /**
     * Copy-on-write, so addListener on one thread never disturbs a task iterating the list on
     * another.
     */
    private final List<NetworkListener> listeners = new CopyOnWriteArrayList<>();

    public static NetworkManager getInstance() {
        return instance;
    }

    /** builds the shared client up front */
    public void init(Context context) {
        ClientHolder.getClient();
    }

    public void addListener(NetworkListener listener) {
        listeners.add(listener);
    }

    public String getName() {
        return "OkHttp";
    }

    public void executeNow(Task task) {
        task.execute(listeners);
    }

    public void enqueue(final Task task) {
        // Uses the OkHttp dispatcher's thread pool, so queued tasks share threads with the
        // client's own async calls; enqueue returns at once.
        ClientHolder.getClient().dispatcher().executorService().execute(new Runnable() {
            @Override
            public void run() {
                executeNow(task);
            }
        });
    }
}
