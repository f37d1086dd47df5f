/*
 * Covers FileUtils' app-private persistence. Serialized objects and text files round-trip by name
 * and read back as null when absent. saveSingleApiResponse merges a JSON array into an existing
 * file by a unique key and returns the file's path. Two size helpers are checked at the end.
 */
package com.talvedor.player.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void objectsAndTextRoundTrip() {
        HashMap<String, long[]> progress = new HashMap<>();
        progress.put("movie_7", new long[]{1000L, 5000L});
        // Stores a Serializable map of long arrays; the value read back is cast to the map type.
        FileUtils.saveObjectToFile(context, "watch_progress", progress);
        @SuppressWarnings("unchecked")
        HashMap<String, long[]> read = (HashMap<String, long[]>) FileUtils.readObjectFromFile(context, "watch_progress");
        assertEquals(5000L, read.get("movie_7")[1]);
        assertNull(FileUtils.readObjectFromFile(context, "absent"));

        FileUtils.saveDataToFile(context, "liveCategories", "[{\"category_id\":\"1\"}]");
        assertEquals("[{\"category_id\":\"1\"}]", FileUtils.readDataFromFile(context, "liveCategories"));
        assertNull(FileUtils.readDataFromFile(context, "movieCategories"));
    }

    @Test
    public void singleApiResponsesAreMergedByUniqueKey() throws Exception {
        Map<String, String> map = new HashMap<>();
        FileUtils.saveDataToFile(context, "movieStreams", "[{\"stream_id\":1,\"name\":\"A\"}]");
        // The file already holds id 1 as A. The response repeats id 1 as A2, adds id 2 as B and
        // adds an object without stream_id, so the stored array keeps A, adds B and drops the
        // keyless entry.
        String path = FileUtils.saveSingleApiResponse(context, map, "movieStreams",
                "[{\"stream_id\":1,\"name\":\"A2\"},{\"stream_id\":2,\"name\":\"B\"},{\"name\":\"no id\"}]", "stream_id");
        assertTrue(new File(path).isFile());
        // The second call receives the returned path under the same name in the map and appends id
        // 3, giving A, B, C.
        map.put("movieStreams", path);
        FileUtils.saveSingleApiResponse(context, map, "movieStreams", "[{\"stream_id\":3,\"name\":\"C\"}]", "stream_id");

        JSONArray merged = new JSONArray(FileUtils.readDataFromFile(context, "movieStreams"));
        assertEquals(3, merged.length());
        assertEquals("A", merged.getJSONObject(0).getString("name"));
        assertEquals("C", merged.getJSONObject(2).getString("name"));
    }

    @Test
    public void sizes() {
        // The small-size threshold lies between 1023 and 3072 bytes. Sizes are formatted in
        // 1024-based units, so 1536 × 1024 bytes prints as 1.5 MB.
        assertTrue(FileUtils.checkFileSizeIsSmall(1023));
        assertEquals(false, FileUtils.checkFileSizeIsSmall(3 * 1024));
        assertEquals("512 B", FileUtils.getFileSize(512));
        assertEquals("1.5 MB", FileUtils.getFileSize(1536L * 1024));
    }
}
