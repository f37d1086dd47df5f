/*
 * Stores one stream's catalogue values as given to the constructor, plus a favourite flag that
 * callers set separately. It is Serializable, so a list of these can be cached through
 * FileUtils.saveObjectToFile, and the flag is written along with the rest.
 */
package com.talvedor.player.GetterSetter;

import java.io.Serializable;

public class MovieStreamsGetterSetter implements Serializable {
    int num;
    String name;
    String genre;
    String actors;
    String stream_type;
    int stream_id;
    String stream_icon;
    /**
     * Both ratings stay strings, so sorting or comparing them needs parsing first.
     */
    String rating;
    String rating_5based;
    String added;
    int category_id;
    String container_extension;
    int custom_sid;
    String direct_source;
    /**
     * Not a constructor argument, so each new object starts as false until setFave is called.
     */
    boolean fave;

    /**
     * Fourteen positional arguments with many adjacent Strings, so a swap such as genre and actors
     * still compiles.
     */
    public MovieStreamsGetterSetter(int num, String name, String genre, String actors, String stream_type, int stream_id, String stream_icon, String rating, String rating_5based, String added, int category_id, String container_extension, int custom_sid, String direct_source) {
        this.num = num;
        this.name = name;
        this.genre = genre;
        this.actors = actors;
        this.stream_type = stream_type;
        this.stream_id = stream_id;
        this.stream_icon = stream_icon;
        this.rating = rating;
        this.rating_5based = rating_5based;
        this.added = added;
        this.category_id = category_id;
        this.container_extension = container_extension;
        this.custom_sid = custom_sid;
        this.direct_source = direct_source;
    }

    public int getNum() { return num; }
    public String getName() { return name; }
    public String getGenre() { return genre; }
    public String getActors() { return actors; }
    public String getStream_type() { return stream_type; }
    public int getStream_id() { return stream_id; }
    public String getStream_icon() { return stream_icon; }
    public String getRating() { return rating; }
    public String getRating_5based() { return rating_5based; }
    public String getAdded() { return added; }
    public int getCategory_id() { return category_id; }
    public String getContainer_extension() { return container_extension; }
    public int getCustom_sid() { return custom_sid; }
    public String getDirect_source() { return direct_source; }
    public boolean isFave() { return fave; }
    public void setFave(boolean fave) { this.fave = fave; }
}
