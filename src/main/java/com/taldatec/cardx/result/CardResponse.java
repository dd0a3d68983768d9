/*
 * The result of one list parse: paging params, the kept cards in array order, and an untyped extra
 * data field.
 */
package com.taldatec.cardx.result;

import com.taldatec.cardx.vo.CardVo;
import com.taldatec.paging.DefaultPagingParams;
import com.taldatec.paging.PagingParams;

import java.util.ArrayList;
import java.util.List;

public class CardResponse {
    public PagingParams config = new DefaultPagingParams();
    public List<CardVo> cards = new ArrayList<CardVo>();

    public Object data;
}
