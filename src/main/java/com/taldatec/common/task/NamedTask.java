/*
 * A Runnable base that carries an immutable name; TaskRunner.execute renames the pool thread to it
 * during run.
 */
package com.taldatec.common.task;

/**
 * A background job with a name; the worker thread carries the name while the job runs.
 */
public abstract class NamedTask implements Runnable {

    private final String name;

    public NamedTask(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
