/*
 * Renaming and deleting a source cascade into its XML file, the programme files of its channels
 * and their EPG_ASSIGNMENTS entries, so those changes must go through this class. A channel gets
 * programmes only after assignChannel has tied it to a source and
 * extractAndSaveProgrammesForSourceFromParsed has run on that source's parsed XMLTVCallback;
 * assignChannel alone leaves an empty list. The source list matches names ignoring case, while
 * assignments compare the stored name exactly. Every public instance method except the extract one
 * is synchronized on the instance.
 */
package com.talvedor.player.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvedor.player.GetterSetter.EpgSource;
import com.talvedor.player.GetterSetter.XMLTVCallback;
import com.talvedor.player.GetterSetter.XMLTVProgrammePojo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Custom XMLTV sources: the list in preferences, each source's raw XML and the programmes per channel in files.
// Channels are tied to a source by EPG_ASSIGNMENTS "epg_<streamId>_source" / "epg_<streamId>_channel".
public class EpgSourceManager {
    /**
     * Swapped for a new manager whenever getInstance sees a different application context, so one
     * manager is cached at a time.
     */
    private static EpgSourceManager instance;
    private final Context context;
    private final SharedPreferences prefs;
    private final SharedPreferences assignments;
    private final File dir;

    private EpgSourceManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("EPG_SOURCES", Context.MODE_PRIVATE);
        assignments = context.getSharedPreferences("EPG_ASSIGNMENTS", Context.MODE_PRIVATE);
        dir = new File(context.getFilesDir(), "epg");
    }

    public static synchronized EpgSourceManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The cache check compares context identity, so any other context object produces a fresh
        // manager.
        if (instance == null || instance.context != app) {
            instance = new EpgSourceManager(app);
        }
        return instance;
    }

    /**
     * A JSON error stops the loop and returns the sources read so far, possibly none; missing
     * fields become empty strings through optString.
     */
    public synchronized List<EpgSource> loadEpgSources() {
        List<EpgSource> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString("sources", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                list.add(new EpgSource(o.optString("name"), o.optString("url"), o.optString("lastUpdated")));
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    /**
     * Writes the whole list over the old one; a null name, url or lastUpdated is left out of its
     * object by JSONObject.put and reads back as an empty string.
     */
    public synchronized void saveEpgSources(List<EpgSource> sources) {
        JSONArray array = new JSONArray();
        try {
            for (EpgSource s : sources) {
                array.put(new JSONObject().put("name", s.getName()).put("url", s.getUrl()).put("lastUpdated", s.getLastUpdated()));
            }
        } catch (Exception ignored) {
        }
        prefs.edit().putString("sources", array.toString()).apply();
    }

    /**
     * Appends without comparing names; isNameExists provides that check.
     */
    public synchronized void addEpgSource(EpgSource source) {
        List<EpgSource> sources = loadEpgSources();
        sources.add(source);
        saveEpgSources(sources);
    }

    /**
     * Replaces the first source whose name equals oldName ignoring case, and renames its XML file
     * when getKey differs between old and new, so the downloaded data carries over.
     */
    public synchronized void updateEpgSource(String oldName, EpgSource newSource) {
        List<EpgSource> sources = loadEpgSources();
        for (int i = 0; i < sources.size(); i++) {
            EpgSource old = sources.get(i);
            if (old.getName().equalsIgnoreCase(oldName)) {
                sources.set(i, newSource);
                if (!old.getKey().equals(newSource.getKey())) {
                    dataFile(old.getKey()).renameTo(dataFile(newSource.getKey()));
                }
                break;
            }
        }
        saveEpgSources(sources);
        SharedPreferences.Editor editor = assignments.edit();
        for (Map.Entry<String, ?> e : assignments.getAll().entrySet()) {
            // Assignments match oldName exactly: if the list holds "News" and oldName is "news",
            // the list entry is replaced but channels assigned to "News" keep the old name.
            if (e.getKey().endsWith("_source") && oldName.equals(e.getValue())) {
                editor.putString(e.getKey(), newSource.getName());
            }
        }
        editor.apply();
    }

    // Removes the source, its XML, and the programmes and assignments of the channels that used it.
    public synchronized void deleteEpgSource(EpgSource source) {
        List<EpgSource> sources = loadEpgSources();
        // Walks backwards so remove(i) doesn't shift an unvisited entry into the slot just
        // checked; every case-insensitive match is removed.
        for (int i = sources.size() - 1; i >= 0; i--) {
            if (sources.get(i).getName().equalsIgnoreCase(source.getName())) sources.remove(i);
        }
        saveEpgSources(sources);
        dataFile(source.getKey()).delete();
        SharedPreferences.Editor editor = assignments.edit();
        for (Map.Entry<String, ?> e : assignments.getAll().entrySet()) {
            String key = e.getKey();
            if (key.endsWith("_source") && source.getName().equals(e.getValue())) {
                // Strips "epg_" and "_source": "epg_42_source" has length 13, so substring(4, 6)
                // gives "42", and both keys of stream 42 are then removed.
                String id = key.substring(4, key.length() - 7);
                programmesFile(id).delete();
                editor.remove(key).remove("epg_" + id + "_channel");
            }
        }
        editor.apply();
    }

    public synchronized boolean isNameExists(String name) {
        return isNameExists(name, null);
    }

    /**
     * A match equal to excludeName doesn't count, so renaming "News" to "NEWS" passes:
     * isNameExists("NEWS", "News") finds only "News", which is excluded, and returns false.
     */
    public synchronized boolean isNameExists(String name, String excludeName) {
        for (EpgSource s : loadEpgSources()) {
            if (s.getName().equalsIgnoreCase(name) && (excludeName == null || !s.getName().equalsIgnoreCase(excludeName))) {
                return true;
            }
        }
        return false;
    }

    public synchronized void saveEpgData(String sourceKey, String xml) {
        FileUtils.writeText(dataFile(sourceKey), xml);
    }

    /**
     * Returns null when the source has no XML file or it can't be read.
     */
    public synchronized String getEpgData(String sourceKey) {
        return FileUtils.readText(dataFile(sourceKey));
    }

    /**
     * Not synchronized; each inner saveProgrammesForChannel call takes the lock on its own.
     */
    public void extractAndSaveProgrammesForSourceFromParsed(String sourceName, XMLTVCallback callback) {
        if (callback == null || callback.programmes == null) return;
        for (Map.Entry<String, ?> e : assignments.getAll().entrySet()) {
            String key = e.getKey();
            if (!key.endsWith("_source") || !sourceName.equals(e.getValue())) continue;
            String id = key.substring(4, key.length() - 7);
            String channel = assignments.getString("epg_" + id + "_channel", null);
            if (channel == null) continue;
            List<XMLTVProgrammePojo> list = new ArrayList<>();
            // Each assigned stream scans the whole programme list, so 3 streams and 10000
            // programmes make 30000 channel comparisons.
            for (XMLTVProgrammePojo p : callback.programmes) {
                // Channel ids match ignoring case; programmes without a channel are never kept.
                if (p.channel != null && p.channel.equalsIgnoreCase(channel)) list.add(p);
            }
            try {
                // A key with a non-numeric id is skipped through the caught NumberFormatException.
                saveProgrammesForChannel(Integer.parseInt(id), list);
            } catch (NumberFormatException ignored) {
            }
        }
    }

    // Ties a channel to a source's XMLTV channel; the programmes kept from an earlier assignment are dropped.
    public synchronized void assignChannel(int streamId, String sourceName, String epgChannelId) {
        // The source name is stored as given; renames and deletes later match it exactly, so pass
        // the spelling from the source list.
        assignments.edit().putString("epg_" + streamId + "_source", sourceName)
                .putString("epg_" + streamId + "_channel", epgChannelId).apply();
        saveProgrammesForChannel(streamId, new ArrayList<>());
    }

    /**
     * A missing file gives an empty list; a parse error returns the entries read before it, and
     * absent fields read as empty strings.
     */
    public synchronized List<XMLTVProgrammePojo> loadProgrammesForChannel(int streamId) {
        List<XMLTVProgrammePojo> list = new ArrayList<>();
        String json = FileUtils.readText(programmesFile(String.valueOf(streamId)));
        if (json == null) return list;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                XMLTVProgrammePojo p = new XMLTVProgrammePojo();
                p.title = o.optString("title");
                p.desc = o.optString("desc");
                p.start = o.optString("start");
                p.stop = o.optString("stop");
                p.channel = o.optString("channel");
                list.add(p);
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    /**
     * Overwrites the stream's file; an empty list writes "[]", and null fields are left out of
     * their objects.
     */
    public synchronized void saveProgrammesForChannel(int streamId, List<XMLTVProgrammePojo> programmes) {
        JSONArray array = new JSONArray();
        try {
            for (XMLTVProgrammePojo p : programmes) {
                array.put(new JSONObject().put("title", p.title).put("desc", p.desc)
                        .put("start", p.start).put("stop", p.stop).put("channel", p.channel));
            }
        } catch (Exception ignored) {
        }
        FileUtils.writeText(programmesFile(String.valueOf(streamId)), array.toString());
    }

    private File dataFile(String sourceKey) {
        // The key goes into the name unchanged, so key abc maps to epg/source_abc.xml.
        return new File(dir, "source_" + sourceKey + ".xml");
    }

    private File programmesFile(String streamId) {
        return new File(dir, "programmes_" + streamId + ".json");
    }
}
