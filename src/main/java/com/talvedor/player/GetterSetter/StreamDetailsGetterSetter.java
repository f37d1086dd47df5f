/*
 * Holds one guide detail for a stream id: title, description, date, time, now-playing text,
 * duration and start, all strings set by the constructor.
 */
package com.talvedor.player.GetterSetter;

/**
 * Unlike the other stream holders it is not Serializable, so FileUtils.saveObjectToFile would log
 * a NotSerializableException instead of caching it.
 */
public class StreamDetailsGetterSetter {
    int stream_id;
    String title;
    String desc;
    String date;
    String time;
    String nowPlaying;
    String duration;
    String start;

    public StreamDetailsGetterSetter(int stream_id, String title, String desc, String date, String time, String nowPlaying, String duration, String start) {
        this.stream_id = stream_id;
        this.title = title;
        this.desc = desc;
        this.date = date;
        this.time = time;
        this.nowPlaying = nowPlaying;
        this.duration = duration;
        this.start = start;
    }

    public int getStream_id() { return stream_id; }
    public String getTitle() { return title; }
    public String getDesc() { return desc; }
    public String getDate() { return date; }
    public String getTime() { return time; }
    public String getNowPlaying() { return nowPlaying; }
    public String getDuration() { return duration; }
    public String getStart() { return start; }
}
