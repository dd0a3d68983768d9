/*
 * Stage hooks for one task run; the action string given at start labels that run.
 */
package com.taldatec.http.core;

/**
 * Follows one run of a task, for timing statistics.
 */
public interface TaskObserver {
    void onRequestStart(String action);

    void onConnected();

    void onResponse();

    void onError(Throwable t);

    void onFinished();
}
