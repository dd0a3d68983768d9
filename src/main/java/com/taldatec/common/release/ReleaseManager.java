/*
 * Collects Releasable objects and releases them all once, newest first. After that it ignores
 * further registrations until reset is called. The list and the released flag are only read or
 * written while holding this object's monitor.
 */
package com.taldatec.common.release;

import com.taldatec.common.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class ReleaseManager implements ReleaseRegistry, Releasable {
    private volatile boolean released;
    private List<Releasable> releasables;

    private void addReleasable(final Releasable releasable) {
        if (releasable != null) {
            synchronized (this) {
                if (!released) {
                    if (releasables == null) {
                        releasables = new ArrayList<Releasable>();
                    }
                    // Duplicates are found with equals and skipped, so each object is released
                    // once.
                    if (!releasables.contains(releasable)) {
                        releasables.add(releasable);
                    }
                } 
            }
        }
    }

    public void reset() {
        synchronized (this) {
            // Allows registration again after a release; the list was already dropped, so the
            // manager starts empty.
            released = false;
        }
    }
    
    @Override
    public void register(Object o) {
        if (o instanceof Releasable) {
            addReleasable((Releasable) o);
        } else {
            if (AppConfig.DEBUG) {
                throw new IllegalArgumentException("error, " + o + " should implement Releasable");
            }
        }
    }

    @Override
    public void release() {
        synchronized (this) {
            if (!released && releasables != null) {
                // Reverse order: registering A then B releases B first, then A.
                for (int i = releasables.size() - 1; i >= 0; i--) {
                    final Releasable releasable = releasables.get(i);
                    try {
                        releasable.release();
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
                releasables.clear();
                releasables = null;
                released = true;
            }
        }
    }
}
