package com.taldatec.common.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.taldatec.common.prefs.CommonPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkUtilsTest {

    @Test
    public void uuidIsMadeOnceAndKeptInCommonPrefs() {
        Application app = RuntimeEnvironment.getApplication();
        CommonPrefs prefs = CommonPrefs.getInstance(app);
        prefs.clear();
        assertEquals("", prefs.getUuid());

        String uuid = NetworkUtils.getUuid(app);
        assertEquals(36, uuid.length());
        assertEquals(uuid, prefs.getUuid());
        assertEquals(uuid, NetworkUtils.getUuid(app));
    }
}
