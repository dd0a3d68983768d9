/*
 * Checks how CardListParser treats return codes: retCode -10 yields an empty, non-null result with
 * paging stopped even though the body says hasmore true and carries a card, while -1 makes parse
 * return null.
 */
package com.taldatec.cardx.parse;

import android.app.Application;

import com.taldatec.cardx.result.CardResponse;
import com.taldatec.requester.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardListParserTest {

    @Test
    public void noDataCodeEndsPagingAndOtherCodesFail() throws Exception {
        CardResponse result = new CardListParser().parse("{\"retCode\":-10,\"hasmore\":true,\"data\":[{\"type\":501}]}", new Response());

        assertTrue(result.cards.isEmpty());
        // The code overrides the body's hasmore value.
        assertFalse(result.config.isHasMore());
        assertNull(new CardListParser().parse("{\"retCode\":-1}", new Response()));
    }
}
