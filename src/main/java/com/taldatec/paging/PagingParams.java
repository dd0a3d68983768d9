/*
 * Paging state that is read from a response, asked whether more pages exist, and turned into
 * request parameters.
 */
package com.taldatec.paging;

import com.taldatec.common.json.DataObject;

import java.util.Map;

public interface PagingParams {

    public void setHasMore(boolean hasMore);

    public boolean isHasMore();

    public  Map<String,String> toMap();

    public void parse(DataObject dataObject);
}
