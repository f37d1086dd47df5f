/*
 * Describes one season of a series by ID, season number and seriesID, with an optional
 * episodeCount.
 */
package com.talvedor.player.GetterSetter;

public class SeasonGetterSetter {
    int ID;
    int Season;
    int seriesID;
    int episodeCount;

    /**
     * Leaves episodeCount at 0, so a 0 from getEpisodeCount may mean the count was never given
     * rather than an empty season.
     */
    public SeasonGetterSetter(int ID, int season, int seriesID) {
        this.ID = ID;
        // The field is Season with a capital S, so it is assigned without this.
        Season = season;
        this.seriesID = seriesID;
    }
    public SeasonGetterSetter(int ID, int season, int seriesID, int episodeCount) {
        this.ID = ID;
        Season = season;
        this.seriesID = seriesID;
        this.episodeCount = episodeCount;
    }

    public int getEpisodeCount() {
        return episodeCount;
    }

    public void setEpisodeCount(int episodeCount) {
        this.episodeCount = episodeCount;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getSeason() {
        return Season;
    }

    public void setSeason(int season) {
        Season = season;
    }

    public int getSeriesID() {
        return seriesID;
    }

    public void setSeriesID(int seriesID) {
        this.seriesID = seriesID;
    }
}
