/*
 * Checks two Constants helpers: mergeStreamsJson, which appends new objects to an existing JSON
 * array by an id field, and containsAny, a case-insensitive substring test against a word list.
 */
package com.talvedor.player.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

    @Test
    public void mergeKeepsOldEntriesAndAddsOnlyNewIds() throws Exception {
        // The old array holds id 5, and the new one repeats 5, adds 6 and adds an object without
        // the key. The result is 5 then 6, so duplicates and keyless objects are dropped and the
        // old entries keep their place.
        JSONArray merged = new JSONArray(Constants.mergeStreamsJson(
                "[{\"series_id\":\"5\"}]", "[{\"series_id\":\"5\"},{\"series_id\":\"6\"},{\"x\":1}]", "series_id"));
        assertEquals(2, merged.length());
        assertEquals("6", merged.getJSONObject(1).getString("series_id"));
        // A null old array acts as empty, and an old string that is not valid JSON makes the new
        // string come back unchanged.
        assertEquals(1, new JSONArray(Constants.mergeStreamsJson(null, "[{\"series_id\":\"9\"}]", "series_id")).length());
        assertEquals("[{\"a\":1}]", Constants.mergeStreamsJson("not json", "[{\"a\":1}]", "a"));
    }

    @Test
    public void containsAnyIgnoresCaseAndNulls() {
        String[] words = {null, "adult", "XXX"};
        assertTrue(Constants.containsAny("Adults Only", words));
        assertTrue(Constants.containsAny("movies xxx", words));
        assertFalse(Constants.containsAny("Kids", words));
        assertFalse(Constants.containsAny(null, words));
    }
}
