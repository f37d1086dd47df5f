/*
 * Checks that ids in library R classes resolve, through the app's Resources under Robolectric, to
 * entries with the expected names, and that one styleable index in the app's R equals the
 * library's.
 */
package com.talvedor.player;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first commit's hand-written R classes keep their numbers: public.xml pins them in the resource table. */
@RunWith(RobolectricTestRunner.class)
public class PinnedIdsTest {
    @Test
    public void handWrittenRClassesMatchTheResourceTable() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // getResourceEntryName looks the integer up in the packaged resource table, so a shifted
        // id shows up as a different name or a Resources.NotFoundException.
        assertEquals("view_tree_lifecycle_owner", res.getResourceEntryName(androidx.lifecycle.runtime.R.id.view_tree_lifecycle_owner));
        assertEquals("fastScrollEnabled", res.getResourceEntryName(androidx.recyclerview.R.attr.fastScrollEnabled));
        assertEquals("item_touch_helper_swipe_escape_velocity",
                res.getResourceEntryName(androidx.recyclerview.R.dimen.item_touch_helper_swipe_escape_velocity));
        assertEquals(R.styleable.RecyclerView_stackFromEnd, androidx.recyclerview.R.styleable.RecyclerView_stackFromEnd);
    }
}
