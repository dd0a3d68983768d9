/*
 * Receives a request task's outcome: a cached result, a network success or a failure.
 */
package com.taldatec.http.task;

import com.taldatec.http.core.Task;

public interface TaskListener {
    public void onCacheSuccess(Task task);
    public void onSuccess(Task task);
    public void onFailure(Task task);
}
