/*
 * Holds one shared registry that turns CardType constants into objects the app can create.
 * registerCardFields reads a class's CardType fields by reflection. For each non-null one it
 * records the card class and a sequential index, instantiates the converter, and maps the raw type
 * to a view-object class. createCard and createCardOv then build instances through no-argument
 * constructors and return null when nothing is registered or construction fails, while
 * getConverter and getCardType return stored entries. With debugEnabled, conflicting or mismatched
 * registrations throw IllegalStateException instead of being ignored or overwritten.
 */
package com.taldatec.card.manager;

import android.app.Activity;
import android.util.Log;
import android.util.SparseArray;

import com.taldatec.card.BaseCard;
import com.taldatec.card.Card;
import com.taldatec.converter.CardConverter;
import com.taldatec.cardx.vo.CardVo;
import com.taldatec.common.util.AppConfig;
import com.taldatec.common.base.BaseFragment;

import java.lang.reflect.Field;
import java.util.HashMap;

public class CardManager {
    /**
     * Read once when the class loads; every debug-only check and log below depends on it.
     */
    private static boolean debugEnabled = AppConfig.DEBUG;

    private static CardManager instance = new CardManager();
    /**
     * Keyed by CardType, whose equality is by name, so two CardType objects with the same name
     * share one entry.
     */
    private HashMap<CardType, Class<? extends Card>> cardClasses = new HashMap<CardType, Class<? extends Card>>(64);
    private HashMap<String, CardType> cardTypesByName = new HashMap<String, CardType>(64);
    private HashMap<CardType, CardConverter> converters = new HashMap<CardType, CardConverter>(64);
    /**
     * Only holds converters whose CardType has a non-zero ovType.
     */
    private SparseArray<CardConverter> convertersByOvType = new SparseArray<CardConverter>(64);
    private SparseArray<Class<? extends CardVo>> cardOvClassesByRawType = new SparseArray<Class<? extends CardVo>>(64);
    private SparseArray<CardType> cardTypesByIndex = new SparseArray<CardType>(64);
    /**
     * Next index to hand out, so registration order decides indices: the third newly registered
     * type gets 2.
     */
    private int cardCount = 0;

    public static CardManager getInstance() {
        return instance;
    }

    private CardManager() {
        long start = System.nanoTime();
        if (debugEnabled) {
            long take = System.nanoTime() - start;
            Log.d("CardManager", "CardManager mapping take nanos: " + take);
        }
    }

    private void registerRawType(int cardRawType, Class<? extends CardVo> cardOvClazz) {
        // A raw type of 0 or a null class means the CardType declared no view object, so nothing
        // is stored.
        if (cardRawType != 0 && cardOvClazz != null) {
            if (debugEnabled) {
                Class<? extends CardVo> exist = cardOvClassesByRawType.get(cardRawType);
                if (exist != null && !exist.equals(cardOvClazz)) {
                    throw new IllegalStateException("Repeatedly register different CardOvClass on RawType="
                            + cardRawType + ", old=" + exist + " new=" + cardOvClazz);
                }
            }

            // Outside debug, a second class registered for the same raw type silently replaces the
            // first.
            cardOvClassesByRawType.put(cardRawType, cardOvClazz);
            if (debugEnabled) {
                Log.d("CardManager", "registerRawType, cardRawType=" + cardRawType + " cardOvClazz=" + cardOvClazz);
            }
        }
    }


    private void registerConverter(CardType type, CardConverter converter) {
        if (type != null && converter != null) {
            if (debugEnabled) {
                // Checks that the converter's newCard() reports the same type name it is being
                // registered under.
                CardType check = converter.newCard();
                if (!type.equals(check)) {
                    throw new IllegalStateException("The CardType{" + converter.newCard() + "} of Converter{" + converter
                            + "} is not matching register cardType=" + type);
                }
            }

            converters.put(type, converter);
            // With ovType 0 the converter has no lookup key, so it goes only into the converters
            // map.
            if (type.ovType != 0) {
                convertersByOvType.put(type.ovType, converter);
            }

            if (debugEnabled) {
                Log.d("CardManager", "registerConverter, cardType=" + type + " cardOvType=" + type.ovType
                        + " converter=" + converter.getClass().getSimpleName() + ":" + converter.hashCode());
            }
        }
    }

    private void registerConverterClass(CardType type, Class<? extends CardConverter> converterClass) {
        if (type != null && converterClass != null) {
            try {
                // Needs a no-argument constructor; any failure is printed, and the type is left
                // without a converter while registration continues.
                CardConverter converter = converterClass.newInstance();
                registerConverter(type, converter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public BaseCard createCard(CardType type, Activity activity, BaseFragment fragment) {
        if (type == null) {
            return null;
        }

        Class<? extends Card> clazz = cardClasses.get(type);
        if (debugEnabled) {
            Log.d("CardManager", "createCardByType:" + type + " clz:" + clazz);
        }
        if (clazz == null) {
            // this happens only when you use undeclared type
            return null;
        }

        BaseCard result = null;
        try {
            // Instantiates through the no-argument constructor and casts to BaseCard; a failed
            // constructor or cast is caught and returns null.
            result = (BaseCard)clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            if (debugEnabled)
                Log.e("CardManager", "createCardByType exp:" + e.getMessage());
            return null;
        }

        result.init(activity, fragment);

        if (debugEnabled) {
            CardType resultType = result.getCardType();
            if (!type.equals(resultType)) {
                throw new IllegalStateException("The CardType{" + result.getCardType() + "} of Card=" + result.getCardType()
                        + " is not matching cardType=" + type);
            }
        }
        return result;
    }

    public CardVo createCardOv(int cardOvRawType) {
        Class<? extends CardVo> clazz = cardOvClassesByRawType.get(cardOvRawType);
        if (debugEnabled) {
            Log.d("CardManager", "createCardOvByRawType:" + cardOvRawType + " clz:" + clazz);
        }

        CardVo result = null;
        try {
            // A raw type that was never registered gives null without throwing.
            result = clazz == null ? null : clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            if (debugEnabled) {
                Log.e("CardManager", "createCardOvByRawType exp:" + e.getMessage());
            }
            return null;
        }
        return result;
    }

    public void registerCard(CardType cardType, Class<? extends Card> clz) {
        if (clz == null || cardType == null) {
            return;
        }

        // Outside debug, a name that is already registered is ignored, keeping the first class and
        // index.
        if (cardClasses.containsKey(cardType)) {
            if (debugEnabled)
                throw new IllegalStateException("CardType:" + cardType + " already registered");
        } else {
            if (debugEnabled)
                Log.d("CardManager", "registerCard:" + clz);
            // The index and both index-based maps are updated together, so getCardType(i) returns
            // the i-th newly registered type.
            cardType.setIndex(cardCount++);
            cardClasses.put(cardType, clz);
            cardTypesByName.put(cardType.name, cardType);
            cardTypesByIndex.append(cardType.getIndex(), cardType);
        }
    }

    public void registerCardFields(Class clazz) {
        // Only fields declared directly on clazz are scanned, not inherited ones; setAccessible
        // lets private constants be read.
        Field[] files = clazz.getDeclaredFields();
        for (Field field: files) {
            field.setAccessible(true);

            Class fieldClazz = field.getType();
            String name = field.getName();

            if (!CardType.class.equals(fieldClazz)) {
                if (debugEnabled) {
                    Log.d("CardManager",
                            "clazz is not CardType, name=" + name + " class=" + fieldClazz);
                }
                continue;
            }

            CardType type = null;
            try {
                // For a static field the object argument is ignored, so this reads the constant's
                // value.
                type = (CardType)field.get(CardType.class);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                continue;
            }

            if (debugEnabled) {
                Log.d("CardManager", "clazz is CardType, name=" + name + " cardType=" + type);
            }

            if (type != null) {
                // Each step skips itself when its own parts are missing, so a type with no
                // converter or view object still gets its card class and index.
                this.registerCard(type, type.cardClass);
                this.registerConverterClass(type, type.converterClass);
                this.registerRawType(type.ovRawType, type.ovClass);
            }
        }
    }

    public CardConverter getConverter(int cardOvType) {
        // Returns null for an unknown ovType, including 0, which is never stored.
        return convertersByOvType.get(cardOvType);
    }

    public CardType getCardType(int index) {
        // Indices start at 0 in registration order; an index never assigned gives null.
        return cardTypesByIndex.get(index);
    }
}
