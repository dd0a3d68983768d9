/*
 * A single accessor returning the keyword string that names a stored record.
 */
package com.taldatec.common.storage.model;

/**
 * A stored record identified by a keyword.
 */
public interface Keyed {

    String getKeyword();

}
