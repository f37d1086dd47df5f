/*
 * Stores one series entry's values as given to the constructor, with ratings, dates and run time
 * kept as strings, plus a favourite flag set separately through setFave. It is Serializable, so
 * instances can be cached with FileUtils.saveObjectToFile, flag included.
 */
package com.talvedor.player.GetterSetter;

import java.io.Serializable;

public class SeriesStreamsGetterSetter implements Serializable {
    int num;
    String name;
    int series_id;
    String cover;
    String plot;
    String cast;
    String director;
    String genre;
    /**
     * The only camelCase field here; its getter is getReleaseDate, while the rest follow the
     * snake_case pattern such as getLast_modified.
     */
    String releaseDate;
    String last_modified;
    String rating;
    String rating_5based;
    String backdrop_path;
    String youtube_trailer;
    /**
     * Run time is text, so any arithmetic on it needs parsing first.
     */
    String episode_run_time;
    int category_id;
    /**
     * Left out of the constructor, so it reads false until setFave runs.
     */
    boolean fave;

    /**
     * Sixteen positional arguments, mostly Strings in a row, so swapping two such as plot and cast
     * still compiles.
     */
    public SeriesStreamsGetterSetter(int num, String name, int series_id, String cover, String plot, String cast, String director, String genre, String releaseDate, String last_modified, String rating, String rating_5based, String backdrop_path, String youtube_trailer, String episode_run_time, int category_id) {
        this.num = num;
        this.name = name;
        this.series_id = series_id;
        this.cover = cover;
        this.plot = plot;
        this.cast = cast;
        this.director = director;
        this.genre = genre;
        this.releaseDate = releaseDate;
        this.last_modified = last_modified;
        this.rating = rating;
        this.rating_5based = rating_5based;
        this.backdrop_path = backdrop_path;
        this.youtube_trailer = youtube_trailer;
        this.episode_run_time = episode_run_time;
        this.category_id = category_id;
    }

    public int getNum() { return num; }
    public String getName() { return name; }
    public int getSeries_id() { return series_id; }
    public String getCover() { return cover; }
    public String getPlot() { return plot; }
    public String getCast() { return cast; }
    public String getDirector() { return director; }
    public String getGenre() { return genre; }
    public String getReleaseDate() { return releaseDate; }
    public String getLast_modified() { return last_modified; }
    public String getRating() { return rating; }
    public String getRating_5based() { return rating_5based; }
    public String getBackdrop_path() { return backdrop_path; }
    public String getYoutube_trailer() { return youtube_trailer; }
    public String getEpisode_run_time() { return episode_run_time; }
    public int getCategory_id() { return category_id; }
    public boolean isFave() { return fave; }
    public void setFave(boolean fave) { this.fave = fave; }
}
