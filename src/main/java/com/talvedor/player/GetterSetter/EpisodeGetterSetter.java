/*
 * Holds one series episode: two separate int identifiers, ID and EpisodeID, plus title,
 * kinopoisk_url, tmdb_id, two image strings, season, seriesID and container_extension. There is no
 * no-argument constructor, so each instance comes from the ten-argument one and can be changed
 * later through setters.
 */
package com.talvedor.player.GetterSetter;

public class EpisodeGetterSetter {

    int ID;
    int EpisodeID;
    String title;
    String kinopoisk_url;
    /**
     * A primitive int, so an episode built with 0 cannot be told apart from one given no value.
     */
    int tmdb_id;
    String cover_big;
    String movie_image;
    int season;
    int seriesID;
    String container_extension;

    public int getSeriesID() {
        return seriesID;
    }

    public void setSeriesID(int seriesID) {
        this.seriesID = seriesID;
    }

    /**
     * Arguments are positional: ID, episodeID, title, kinopoisk_url, tmdb_id, cover_big,
     * movie_image, season, seriesID, container_extension; the ints can be swapped among
     * themselves, and so can the strings, with no compile error.
     */
    public EpisodeGetterSetter(int ID, int episodeID, String title, String kinopoisk_url, int tmdb_id, String cover_big, String movie_image, int season, int seriesID, String container_extension) {
        this.ID = ID;
        // The parameter is episodeID with a lowercase e, so the field EpisodeID is not shadowed
        // and needs no this prefix.
        EpisodeID = episodeID;
        this.title = title;
        this.kinopoisk_url = kinopoisk_url;
        this.tmdb_id = tmdb_id;
        this.cover_big = cover_big;
        this.movie_image = movie_image;
        this.season = season;
        this.seriesID = seriesID;
        this.container_extension = container_extension;
    }

    public String getContainer_extension() {
        return container_extension;
    }

    public void setContainer_extension(String container_extension) {
        this.container_extension = container_extension;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getEpisodeID() {
        return EpisodeID;
    }

    public void setEpisodeID(int episodeID) {
        EpisodeID = episodeID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKinopoisk_url() {
        return kinopoisk_url;
    }

    public void setKinopoisk_url(String kinopoisk_url) {
        this.kinopoisk_url = kinopoisk_url;
    }

    public int getTmdb_id() {
        return tmdb_id;
    }

    public void setTmdb_id(int tmdb_id) {
        this.tmdb_id = tmdb_id;
    }

    public String getCover_big() {
        return cover_big;
    }

    public void setCover_big(String cover_big) {
        this.cover_big = cover_big;
    }

    public String getMovie_image() {
        return movie_image;
    }

    public void setMovie_image(String movie_image) {
        this.movie_image = movie_image;
    }

    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }
}
