/*
 * Checks EASProSDK's static JSON helpers: an object becomes a map whose values are all text, an
 * array becomes a list of such maps, and text that does not parse gives null.
 */
package com.nortatro.triple.match.legend.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** EASProSDK's JSON rules; org.json is Android's own, from android-all. */
public class EASProSDKTest {

    @Test
    public void mapHoldsEveryValueAsTextAndNullForMalformedJson() {
        Map<String, Object> expected = new HashMap<>();
        expected.put("level", "12");
        expected.put("extra", "{\"a\":1}");
        assertEquals(expected, EASProSDK.getMapForJson("{\"level\":12,\"extra\":{\"a\":1}}"));
        assertTrue(EASProSDK.getMapForJson("{}").isEmpty());
        assertNull(EASProSDK.getMapForJson("{\"level\":"));
        assertNull(EASProSDK.getMapForJson(null));
    }

    @Test
    public void listKeepsTheObjectsBeforeAFailureAndIsNullForMalformedJson() {
        // The bare 5 ends the walk, so the two maps before it are kept, the {"c":3} after it is
        // dropped, and the list has size 2.
        List<Map<String, Object>> list = EASProSDK.getlistForJson("[{\"a\":1},{\"b\":\"x\"},5,{\"c\":3}]");
        assertEquals(2, list.size());
        assertEquals(Collections.singletonMap("b", "x"), list.get(1));
        assertNull(EASProSDK.getlistForJson("[{"));
    }
}
