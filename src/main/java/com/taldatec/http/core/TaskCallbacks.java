/*
 * Callback contract a task reports its progress through; every method receives the Task, so one
 * implementation can serve many tasks.
 */
package com.taldatec.http.core;

/**
 * Called on the thread that runs the task. onFinish comes before any network I/O; then either
 * onError, or onData for each chunk of the body followed by onResponse.
 */
public interface TaskCallbacks {
    void onError(Task task, TaskError error);

    void onData(Task task, byte[] data, int size);

    void onFinish(Task task);

    void onResponse(Task task);
}
