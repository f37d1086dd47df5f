/*
 * Stores the twelve values of one stream entry, set once by the constructor and read through
 * getters named after the snake_case fields. Being Serializable, it can be cached whole through
 * FileUtils.saveObjectToFile and read back with readObjectFromFile.
 */
package com.talvedor.player.GetterSetter;

import java.io.Serializable;

public class LiveStreamGetterSetter implements Serializable {
    int num;
    String name;
    String stream_type;
    int stream_id;
    String stream_icon;
    String added;
    int category_id;
    /**
     * The archive flag is a string, so callers compare its text rather than test a boolean.
     */
    String tv_archive;
    int custom_sid;
    /**
     * A string here, whereas EpgSourceManager keys its channel assignments by the int stream_id.
     */
    String epg_channel_id;
    String tv_archive_duration;
    String direct_source;

    /**
     * Arguments are positional and many neighbours are Strings, so swapping two of them, such as
     * stream_type and stream_icon, still compiles.
     */
    public LiveStreamGetterSetter(int num, String name, String stream_type, int stream_id, String stream_icon, String added, int category_id, String tv_archive, int custom_sid, String epg_channel_id, String tv_archive_duration, String direct_source) {
        this.num = num;
        this.name = name;
        this.stream_type = stream_type;
        this.stream_id = stream_id;
        this.stream_icon = stream_icon;
        this.added = added;
        this.category_id = category_id;
        this.tv_archive = tv_archive;
        this.custom_sid = custom_sid;
        this.epg_channel_id = epg_channel_id;
        this.tv_archive_duration = tv_archive_duration;
        this.direct_source = direct_source;
    }

    public int getNum() { return num; }
    public String getName() { return name; }
    public String getStream_type() { return stream_type; }
    public int getStream_id() { return stream_id; }
    public String getStream_icon() { return stream_icon; }
    public String getAdded() { return added; }
    public int getCategory_id() { return category_id; }
    public String getTv_archive() { return tv_archive; }
    public int getCustom_sid() { return custom_sid; }
    public String getEpg_channel_id() { return epg_channel_id; }
    public String getTv_archive_duration() { return tv_archive_duration; }
    public String getDirect_source() { return direct_source; }
}
