/*
 * Describes one kind of card: a required name that alone decides equality and hashing, the card
 * class, and optional converter and view-object settings added by chaining withOvType and
 * withOvRaw. CardManager reads these public fields when it registers the type, and it assigns the
 * type's index once.
 */
package com.taldatec.card.manager;

import android.text.TextUtils;

import com.taldatec.card.BaseCard;
import com.taldatec.card.Card;
import com.taldatec.converter.CardConverter;
import com.taldatec.cardx.vo.CardVo;
import com.taldatec.common.logging.LogUtil;

public final class CardType {

    /**
     * 名字
     */
    public final String name;

    public final Class<? extends Card> cardClass;
    /**
     * 0 means no converter key; CardManager maps converters only for non-zero values.
     */
    public int ovType;
    public Class<? extends CardConverter> converterClass;
    public int ovRawType;
    public Class<? extends CardVo> ovClass;
    /**
     * -1 until CardManager assigns a registration index.
     */
    private int index = -1;
    public boolean hidden = false;

    public CardType(String name, Class<? extends BaseCard> cardClass) {
        // TextUtils.isEmpty rejects both null and empty strings, so every CardType has a non-empty
        // name.
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("name of CardType should not be empty");
        }

        this.name = name;
        this.cardClass = cardClass;
    }

    public int getIndex() {
        return index;
    }

    public CardType withOvRaw(int ovRawType, Class<? extends CardVo> vo) {
        this.ovRawType = ovRawType;
        this.ovClass = vo;
        return this;
    }

    // the index is set only once; later calls are just logged
    public void setIndex(int index) {
        if (this.index >= 0) {
            LogUtil.logErrorTagged("CardTypes", "indexForAdapter already set, current:" + this.index + " new:" + index);
        } else {
            this.index = index;
        }
    }

    public CardType withOvType(int ovType, Class<? extends CardConverter> converterClass) {
        this.ovType = ovType;
        this.converterClass = converterClass;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = super.equals(o);
        // Two distinct objects both named "news" are equal even if their card classes differ,
        // which matches hashCode below.
        if (!result && o instanceof CardType) {
            CardType other = (CardType)o;
            result = TextUtils.equals(this.name, other.name);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return this.name != null ? this.name.hashCode() : super.hashCode();
    }

    @Override
    public String toString() {
        return "{name=" + name + ", index=" + index + "}";
    }
}
