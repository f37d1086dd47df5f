/*
 * Takes an EPG source through its life in EpgSourceManager: adding it, checking names, storing raw
 * data, and assigning a channel by writing straight into the EPG_ASSIGNMENTS preferences. It then
 * extracts matching programmes from a parsed XMLTV callback, and finally deletes the source, which
 * must clear all of that state.
 */
package com.talvedor.player.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talvedor.player.GetterSetter.EpgSource;
import com.talvedor.player.GetterSetter.XMLTVCallback;
import com.talvedor.player.GetterSetter.XMLTVProgrammePojo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EpgSourceManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets only the channel used for matching and the title checked afterwards.
     */
    private static XMLTVProgrammePojo programme(String channel, String title) {
        XMLTVProgrammePojo p = new XMLTVProgrammePojo();
        p.channel = channel;
        p.title = title;
        return p;
    }

    @Test
    public void programmesOfAssignedChannelsAreExtractedAndDeletedWithTheSource() {
        EpgSourceManager manager = EpgSourceManager.getInstance(context);
        EpgSource source = new EpgSource("My Guide", "http://127.0.0.1/epg.xml");
        manager.addEpgSource(source);
        // Name lookup ignores case. The two-argument form skips the given current name, so keeping
        // a source's own name is not reported as a clash.
        assertTrue(manager.isNameExists("my guide"));
        assertFalse(manager.isNameExists("My Guide", "My Guide"));
        manager.saveEpgData(source.getKey(), "<tv/>");
        // Assignment keys follow epg_<streamId>_source and epg_<streamId>_channel; here stream 5
        // is tied to channel BBC.uk of this source.
        context.getSharedPreferences("EPG_ASSIGNMENTS", Context.MODE_PRIVATE).edit()
                .putString("epg_5_source", "My Guide").putString("epg_5_channel", "BBC.uk").apply();

        XMLTVCallback callback = new XMLTVCallback();
        callback.programmes = new ArrayList<>();
        // bbc.uk must match the assigned BBC.uk regardless of case, and itv.uk has no assignment,
        // so only News is kept for stream 5.
        callback.programmes.add(programme("bbc.uk", "News"));
        callback.programmes.add(programme("itv.uk", "Other"));
        manager.extractAndSaveProgrammesForSourceFromParsed("My Guide", callback);
        assertEquals(1, manager.loadProgrammesForChannel(5).size());
        assertEquals("News", manager.loadProgrammesForChannel(5).get(0).title);

        // Deleting the source must also drop its raw data, its extracted programmes and the
        // channel assignment keys that point at it.
        manager.deleteEpgSource(source);
        assertTrue(manager.loadEpgSources().isEmpty());
        assertNull(manager.getEpgData(source.getKey()));
        assertTrue(manager.loadProgrammesForChannel(5).isEmpty());
        assertFalse(context.getSharedPreferences("EPG_ASSIGNMENTS", Context.MODE_PRIVATE).contains("epg_5_channel"));
    }
}
