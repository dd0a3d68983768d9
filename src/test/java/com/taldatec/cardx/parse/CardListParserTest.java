package com.taldatec.cardx.parse;

import android.app.Application;

import com.taldatec.card.TestCards;
import com.taldatec.card.manager.CardManager;
import com.taldatec.cardx.result.CardResponse;
import com.taldatec.cardx.vo.CardVo;
import com.taldatec.requester.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardListParserTest {

    @Test
    public void registeredCardsAreParsedAndConverted() throws Exception {
        TestCards.register();
        CardResponse result = new CardListParser().parse("{\"retCode\":0,\"hasmore\":true,\"data\":["
                + "{\"type\":501,\"text\":\"a\"},{\"type\":777,\"text\":\"x\"},{\"type\":501,\"text\":\"b\"}]}", new Response());

        assertEquals(2, result.cards.size());
        CardVo vo = result.cards.get(1);
        TestCards.TextModel model = (TestCards.TextModel) CardManager.getInstance().getConverter(vo.type).convert(vo);
        assertEquals("b", model.text);
        assertEquals(TestCards.TEXT, CardManager.getInstance().getCardType(model.newCard().getIndex()));
        assertTrue(result.config.isHasMore());
    }

    @Test
    public void noDataCodeEndsPagingAndOtherCodesFail() throws Exception {
        CardResponse result = new CardListParser().parse("{\"retCode\":-10,\"hasmore\":true,\"data\":[{\"type\":501}]}", new Response());

        assertTrue(result.cards.isEmpty());
        assertFalse(result.config.isHasMore());
        assertNull(new CardListParser().parse("{\"retCode\":-1}", new Response()));
    }
}
