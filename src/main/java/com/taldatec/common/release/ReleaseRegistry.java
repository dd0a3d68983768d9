/*
 * Accepts objects for later release; ReleaseManager requires them to implement Releasable.
 */
package com.taldatec.common.release;

public interface ReleaseRegistry {
    void register(Object o);	
}
