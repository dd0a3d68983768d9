package com.taldatec.common.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class JsonTest {

    @Test
    public void missingOrMistypedValuesGiveTheDefaults() throws Exception {
        DataObject o = Json.parse("{\"retCode\":\"12\",\"n\":5,\"data\":[1]}");
        assertEquals(12, o.getIntOr("retCode", Integer.MIN_VALUE));
        assertEquals(Integer.MIN_VALUE, o.getIntOr("missing", Integer.MIN_VALUE));
        assertEquals("none", o.getStringOr("retMsg", "none"));
        assertEquals("", o.getString("missing"));
        assertEquals("5", o.getString("n"));
        assertNull(o.getObject("data"));
    }
}
