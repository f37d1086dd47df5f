/*
 * Holds one guide entry: title, description, start and stop as strings, and the id of the channel
 * it belongs to. Implementing Serializable lets it pass through FileUtils.saveObjectToFile, whose
 * ObjectOutputStream rejects objects that don't.
 */
package com.talvedor.player.GetterSetter;

import java.io.Serializable;

public class LiveEpg implements Serializable {
    String title;
    String desc;
    String start;
    String stop;
    String channelId;

    public LiveEpg(String title, String desc, String start, String stop, String channelId) {
        this.title = title;
        this.desc = desc;
        this.start = start;
        this.stop = stop;
        this.channelId = channelId;
    }

    public String getTitle() { return title; }
    public String getDesc() { return desc; }
    public String getStart() { return start; }
    public String getStop() { return stop; }
    public String getChannelId() { return channelId; }
}
