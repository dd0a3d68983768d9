/*
 * Holds the ordered list of CardModels for a list, with two indexes kept in step with it: a count
 * of items per CardType and a TagMap from each model's tags to the model. addAt and removeAt
 * update the list and both indexes, and set or clear the model's exposure; clear resets all three.
 * The listener hears of changes through onDataChanged: on adds and clear only when asked, on each
 * removeAt that removes a non-null model, and on notifyChanged.
 */
package com.taldatec.datasource;

import android.util.Log;

import com.taldatec.card.manager.CardType;
import com.taldatec.card.BaseCard;
import com.taldatec.cardx.model.CardModel;
import com.taldatec.common.collection.TagMap;
import com.taldatec.common.util.AppConfig;
import com.taldatec.common.logging.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ListDataSource implements DataSource {
    private static boolean debug = AppConfig.debug;

    @Override
    public int getCount() {
        return items.size();
    }

    public CardModel getItem(int position) {
        return items.get(position);
    }

    private List<CardModel> items;

    /**
     * Tag-to-model index: filled by addTags, pruned per tag and model by removeTags, and replaced
     * with an empty map by clear.
     */
    private TagMap<String, CardModel> tagIndex;

    /**
     * Number of listed models per CardType; a type's key is dropped instead of being stored with a
     * count of zero.
     */
    private HashMap<CardType, Integer> typeCounts = new HashMap<>();
    private Listener listener;

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Clears items, type counts and tags;
     * notifies the listener only when {@code notify} is set.
     */
    public void clear(boolean notify) {
        LogUtil.logDebugTagged("ListDataSource", "clear");
        // Each model's exposure is cleared before the list is emptied, undoing the setExposure
        // done in addAt.
        for (CardModel model : items) {
            model.clearExposure();
        }
        items.clear();
        typeCounts.clear();
        tagIndex = new TagMap<>();

        if (notify && listener != null) {
            listener.onDataChanged();
        }
    }

    public ListDataSource() {
        tagIndex = new TagMap<>();
        items = new ArrayList<>(32);
    }

    /**
     * Passing -1 as the position makes addAt append at the end.
     */
    public boolean add(CardModel model, boolean notifyDataChanged) {
        return addAt(model, notifyDataChanged, -1);
    }

    /**
     * @return whether model added.
     */
    public boolean addAt(CardModel model, boolean notifyDataChanged, int position) {

        if (model == null) {
            if (debug) {
                Log.i("ListDataSource", "addCardModel model is null, return");
            }
            return false;
        }

        // Position equal to the size is allowed and appends, and any negative position appends
        // too; with 3 items, position 3 appends and position 4 is rejected.
        if (position > items.size()) {
            if (debug) {
                Log.i("ListDataSource", "addCardModel pos=" + position + " > mDatas.size()=" + items.size());
            }
            return false;
        }

        // A model whose CardType is marked hidden is refused when any listed model has an equal
        // CardType, so at most one card of each hidden type is kept; other types may repeat.
        if (model.newCard().hidden) { //not duplicate hidden model
            for (CardModel listed : items) {
                if (listed.newCard().equals(model.newCard())) { //exists
                    if (debug) {
                        Log.i("ListDataSource", "check exists, model exist, do not add:" + model.newCard());
                    }
                    return false;
                }
            }
        }

        if (position < 0) {
            items.add(model);
        } else {
            items.add(position, model);
        }
        // This data source is set as the model's exposure; clear and removeAt reset it.
        model.setExposure(this);

        // Example: with two models of type A already listed the stored count is 2, so this add
        // stores 3.
        Integer typeCount = typeCounts.get(model.newCard());
        int nextTypeCount = typeCount == null ? 1 : (typeCount + 1);
        typeCounts.put(model.newCard(), nextTypeCount);

        if (debug) {
            Log.d("ListDataSource", "addCardModel: " + model.getClass().getSimpleName() + "|" + model.hashCode());
            Log.d("ListDataSource", "addCardModel cardType:" + model.newCard() + " counts:" + nextTypeCount + " cardTypeCount:" + typeCounts.size());
        }

        addTags(model);

        if (notifyDataChanged && listener != null) {
            listener.onDataChanged();
        }

        return true;
    }

    public List<CardModel> getItems() {
        return items;
    }

    public void removeAt(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }

        CardModel model = items.remove(position);
        LogUtil.logDebugTagged("ListDataSource", "removeCardModel position: " + position + " model:" + model);

        if (model == null) {
            return;
        }

        model.clearExposure();

        // Mirror of the counting in addAt: a count of 1 removes the key rather than storing 0.
        int nextTypeCount = typeCounts.get(model.newCard()) - 1;
        if (nextTypeCount <= 0) {
            typeCounts.remove(model.newCard());
        } else {
            typeCounts.put(model.newCard(), nextTypeCount);
        }

        removeTags(model);

        if (listener != null) {
            listener.onDataChanged();
        }
    }

    /**
     * A model whose getTags returns null is not indexed.
     */
    public void addTags(CardModel model) {
        if (BaseCard.debug) {
            Log.d("ListDataSource", "mappingTagSet model: " + model.getClass().getSimpleName() + "|" + model.hashCode());
        }

        HashSet<String> tags = model.getTags();
        if (tags != null) {
            for (String tag : tags) {
                if (BaseCard.debug) {
                    LogUtil.logDebugTagged("ListDataSource", "mapping tag: " + tag + "-> model: " + model.getClass().getSimpleName() + "|" + model.hashCode());
                }
                tagIndex.put(tag, model);
            }
        }

    }

    public void removeTags(CardModel model) {
        HashSet<String> tags = model.getTags();
        if (tags != null) {
            for (String tag : tags) {
                if (BaseCard.debug) {
                    LogUtil.logDebugTagged("ListDataSource", "remove old tag: " + tag + " model: " + model.getClass().getSimpleName() + "|" + model.hashCode());
                }
                tagIndex.remove(tag, model);
            }
        }
    }

    /**
     * notifyDataChanged
     */
    public void notifyChanged() {
        // Lets callers add many models with notify set to false and then send a single
        // onDataChanged.
        LogUtil.logDebugTagged("ListDataSource", "notifyDataChanged listener:" + listener);
        if (listener != null) {
            listener.onDataChanged();
        }
    }
}
