/*
 * A check applied to each parsed card by type; returning true drops the card.
 */
package com.taldatec.cardx.parse;

import com.taldatec.common.json.DataObject;

public interface ParseFilter<T> {
    /**
     * 返回true则忽略该card
     */
    public boolean filter(T source, DataObject json, ParseConfig config);
}
