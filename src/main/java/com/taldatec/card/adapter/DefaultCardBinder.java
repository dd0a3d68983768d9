/*
 * Binds models to cards and keeps a tag-to-card map in sync with the binding. When a card receives
 * a different model, or its model reports a changed tag set, the old tags are detached before
 * binding and the new tags are attached after it. When padding is enabled, it also sets the card
 * view's top padding from bit flags in the model's span and from the previous model in the data
 * set.
 */
package com.taldatec.card.adapter;

import android.util.Log;
import android.view.View;

import com.taldatec.card.manager.CardType;
import com.taldatec.card.BaseCard;
import com.taldatec.card.Card;
import com.taldatec.datasource.DataSource;
import com.taldatec.cardx.model.CardModel;
import com.taldatec.common.collection.TagMap;
import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.util.AppConfig;

import java.util.HashSet;

public class DefaultCardBinder implements CardBinder {
    public static boolean DEBUG = AppConfig.DEBUG;

    /**
     * Maps each tag of a bound model to the card showing it; it is updated only by attachTags and
     * detachTags.
     */
    protected TagMap<String, Card> tagCardMap = new TagMap<>();
    /**
     * Top padding used when the span gives no explicit value. Nothing in this class sets it or
     * paddingEnabled, so subclasses or callers must set them.
     */
    protected int defaultPadding;
    protected boolean paddingEnabled;

    protected DataSource cardDataSet;

    protected CardModel getModel(int position) {
        return cardDataSet == null ? null : cardDataSet.getItem(position);
    }

    DefaultCardBinder(DataSource cardDataSet) {
        this.cardDataSet = cardDataSet;
    }

    @Override
    public void bindCard(Card card, CardModel model, int position) {
        CardModel cachedModel = card.getModel();
        // Identity comparison: an equal but distinct model object still counts as a new model.
        boolean needDetach = cachedModel != model;

        if(BaseCard.debug) {
            if(cachedModel != null) {
                Log.d("CardX", " oldModel: " + cachedModel.getClass().getSimpleName() + ":" + cachedModel.hashCode()
                        + ":" + cachedModel.getTags().toString() + " -> card: " + card.getClass().getSimpleName() + ":" + card.hashCode());
            }
            if(model != null) {
                Log.d("CardX", " newModel: " + model.getClass().getSimpleName() + ":" + model.hashCode() + ":" + model.getTags().toString()
                        + " -> card: " +
                        card.getClass().getSimpleName() + ":" + card.hashCode());
            }
        }

        boolean needAttach = needDetach;
        // For the same model, remapping happens only when its tag set was changed. After the new
        // tags are attached, the flag is reset, so the next bind of the same model skips the
        // remapping.
        if (!needAttach) {
            if (model.isTagSetChanged()) {
                needDetach = needAttach = true;
                if(BaseCard.debug) {
                    LogUtil.logDebugTagged("CardX", "modle 没有改变，但是tagset updated, 需要重新mapping");
                }
            }
        }
        if (needDetach) {
            // Detaching uses the cached model's tags, so mappings from the card's previous model
            // are removed before the new ones are added.
            detachTags(cachedModel, card);
        }

        bindModel(card, model, position);

        if (needAttach) {
            attachTags(model, card);
            model.resetTagSetChanged();
        }
        if (paddingEnabled) {
            // The first item has no previous model, so the same-type rule cannot zero its padding.
            applyPadding(card, position > 0 ? getModel(position - 1) : null);
        }
    }

    @Override
    public void setCardDataSet(DataSource cardDataSet) {
        this.cardDataSet = cardDataSet;
    }

    private void bindModel(Card card, CardModel model, int position) {
        // Position and listener are set on the model for any card, but bind is called only for
        // BaseCard instances.
        model.setPosition(position);
        model.setListener(card);
        if (card instanceof BaseCard) {
            card.bind(model, position);
        }
    }

    private void applyPadding(Card card, CardModel prevModel) {
        // Only BaseCard cards get padding, because cardType stays null otherwise. Left and right
        // padding are kept and bottom padding is always set to 0.
        int paddingSpan = 0;
        CardType cardType = null;
        if (card instanceof BaseCard) {
            CardModel model = card.getModel();
            paddingSpan = model.getSpan();
            cardType = model.newCard();
        }
        if (cardType != null) {
            View cardView = card.getView();
            if (cardView != null) {
                int left = cardView.getPaddingLeft();
                int right = cardView.getPaddingRight();
                int top = 0;
                // the top 4 bits of the span select the padding rule, the rest may hold an explicit padding
                switch ((paddingSpan & 0xf0000000)) {
                    case 0:
                        // Example: span 0x00000010 gives a top padding of 16, while span 0 falls
                        // back to defaultPadding.
                        top = paddingSpan & 0x0fffffff;
                        if (top == 0) top = defaultPadding;
                        break;
                    case 0x20000000:
                        // no top padding between consecutive cards of the same type
                        top = defaultPadding;
                        if (prevModel != null && prevModel.newCard() == cardType) {
                            top = 0;
                        }
                        break;
                    case 0x10000000:
                    case 0x30000000:
                        top = 0; // no padding
                        break;
                    // Any other flag value, such as 0x40000000, falls back to defaultPadding.
                    default:
                        top = defaultPadding;
                }
                if(prevModel != null) {
                    // A previous model whose whole span equals 0x30000000 zeroes this card's top
                    // padding whatever its own flags. A span of 0x30000010 does not match.
                    if(prevModel.getSpan() == 0x30000000) {
                        top = 0;
                    }
                }
                cardView.setPadding(left, top, right, 0);
            }
        }
    }

    /**
     * Adds one tagCardMap entry per tag. A null model, card or tag set adds nothing.
     */
    private void attachTags(CardModel model, Card card) {
        // map each tag of the model to the card
        if (model != null && card != null) {
            HashSet<String> tags = model.getTags();
            if (tags != null) {
                for (String tag : tags) {
                    tagCardMap.put(tag, card);
                    if (BaseCard.debug) {
                        Log.d("CardX", "attachTag2CardMapping: " + tag + " -> " + card.getClass().getSimpleName() + ":" + card.hashCode());
                    }
                }
            }
        }
    }

    /**
     * Mirrors attachTags for the old model's tags, passing the card along with each tag. A null
     * model, card or tag set changes nothing.
     */
    private void detachTags(CardModel model, Card card) {
        // remove the mapping of each tag of the model to the card
        if (model != null && card != null) {
            HashSet<String> tags = model.getTags();
            if (tags != null) {
                for (String tag : tags) {
                    tagCardMap.remove(tag, card);
                    if (BaseCard.debug) {
                        Log.d("CardX", "detachTag2CardMapping: " + tag + " -> " + card.getClass().getSimpleName() + ":" + card.hashCode());
                    }
                }
            }
        }
    }
}
