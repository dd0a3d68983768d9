/*
 * Checks the card cap of ProfileListPresenter without any screen. The view is a dynamic proxy that
 * records the name of every method called on it and returns null. A local subclass reaches
 * dataLoader and onLoadFilled, adds batches of type-1 cards, and reports the loader's count after
 * each batch.
 */
package com.obmeria.moviehunter.ui.profile;

import com.obmeria.moviehunter.model.tag.TagConfig;
import com.obmeria.moviehunter.testing.AppTestBase;
import com.taldatec.common.release.ReleaseManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A profile card list keeps at most 100 cards and then one end item. */
public class ProfileListPresenterTest extends AppTestBase {

    @Test
    public void listIsCappedAtOneHundredWithOneEndItem() {
        List<String> calls = new ArrayList<>();
        // Returning null is enough here because the test only needs the names of the calls.
        ProfileListContract.ProfileListListener view = (ProfileListContract.ProfileListListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ProfileListContract.ProfileListListener.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        // A local class, so it can call the presenter's inherited members and still capture view.
        class Presenter extends ProfileListPresenter {
            Presenter() {
                super(RuntimeEnvironment.getApplication(), new ReleaseManager(), view);
            }

            /**
             * Adds the given number of cards, reports them as one filled load, and returns how
             * many the loader now holds.
             */
            int fill(int cards) {
                for (int i = 0; i < cards; i++) {
                    TagConfig card = new TagConfig();
                    card.type = 1;
                    dataLoader.addTags(card);
                }
                onLoadFilled(cards, false);
                return dataLoader.getCount();
            }
        }
        Presenter presenter = new Presenter();
        // Ninety cards are under the cap: all are kept and no completion is signalled.
        assertEquals(90, presenter.fill(90));
        assertFalse(calls.contains("onLoadComplete"));
        // 90 + 40 = 130, which is cut to 100 cards plus one end item, 101, and the view is told
        // that loading is complete.
        assertEquals(101, presenter.fill(40));
        assertTrue(calls.contains("onLoadComplete"));
        // Once the list is capped, another ten change nothing: still 101, with no second end item.
        assertEquals(101, presenter.fill(10));
    }
}
