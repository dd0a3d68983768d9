/*
 * Registers one card type, TEXT, for the card tests and supplies the classes it ties together.
 * TextVo parses raw JSON, TextConverter turns a TextVo into a TextModel, and TextCard shows the
 * model's text in a plain TextView. register guards CardRegistrar with a static flag so repeated
 * calls from several tests register the class once.
 */
package com.taldatec.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldatec.card.manager.CardType;
import com.taldatec.cardx.model.CardModel;
import com.taldatec.cardx.vo.CardVo;
import com.taldatec.common.json.DataObject;
import com.taldatec.converter.CardConverter;

/**
 * One registered card type for the card tests: raw type 501 {text, sticky}.
 */
public class TestCards {
    /**
     * Both withOvType and withOvRaw use 501, tying the converter and the raw class to the same raw
     * type.
     */
    public static final CardType TEXT = new CardType("text", TextCard.class)
            .withOvType(501, TextConverter.class).withOvRaw(501, TextVo.class);

    /**
     * Stays true while the class is loaded, so one registration serves every later test.
     */
    private static boolean registered;

    public static void register() {
        if (!registered) {
            CardRegistrar.registerCardClass(TestCards.class);
            registered = true;
        }
    }

    public static class TextVo extends CardVo {
        public String text;
        boolean sticky;

        @Override
        public boolean onParseJson(Context context, DataObject json) {
            text = json.getString("text");
            // sticky defaults to false when the key is missing; returning true accepts every item.
            sticky = json.getBoolOr("sticky", false);
            return true;
        }
    }

    public static class TextModel extends CardModel {
        public final String text;
        final boolean sticky;

        TextModel(TextVo vo) {
            text = vo.text;
            sticky = vo.sticky;
        }

        @Override
        public CardType newCard() {
            return TEXT;
        }

        @Override
        public boolean isSticky() {
            return sticky;
        }
    }

    public static class TextConverter implements CardConverter {
        @Override
        public CardType newCard() {
            return TEXT;
        }

        @Override
        public CardModel convert(Object ov) {
            // The cast holds for type 501, since TextVo is the raw class registered under it.
            return new TextModel((TextVo) ov);
        }
    }

    public static class TextCard extends BaseCard {
        @Override
        protected View createView(LayoutInflater inflater, ViewGroup parent) {
            // activity is inherited from BaseCard.
            return new TextView(activity);
        }

        @Override
        public CardType getCardType() {
            return TEXT;
        }

        @Override
        protected void onBind(CardModel model, int position) {
            ((TextView) view).setText(((TextModel) model).text);
        }
    }
}
