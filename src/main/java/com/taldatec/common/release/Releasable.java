/*
 * Contract for objects that free their resources through a single release call.
 */
package com.taldatec.common.release;

public interface Releasable {
	void release();
}
