/*
 * Plugs its own paging type into the card list parser: when the parent asks for paging params, it
 * gets a PageRequest filled from the response node.
 */
package com.obmeria.moviehunter.cardcatalog.source;

import com.taldatec.cardx.parse.CardListParser;
import com.taldatec.cardx.result.CardResponse;
import com.taldatec.common.json.DataObject;
import com.taldatec.paging.PagingParams;
import com.obmeria.moviehunter.paging.PageRequest;

/**
 * Card list parser that reads paging data into a PageRequest instead of the parent's default
 * paging params.
 */
public class PagingCardListParser extends CardListParser {
	
	@Override
	protected PagingParams createParams(DataObject node) {
		// Paging state from the response node goes into a PageRequest.
		PagingParams pp = new PageRequest();
		// The node is parsed into the new object before the object is handed back to the parent.
		pp.parse(node);
		return pp;
	}
	
	
	@Override
	protected void parseExtras(CardResponse response, DataObject node) {
		super.parseExtras(response, node);
	}
	
}
