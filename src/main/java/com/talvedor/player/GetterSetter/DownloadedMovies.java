/*
 * Plain record linking a movie, by category id and stream id, to a path string; the no-argument
 * constructor leaves both ids at 0 and path null until the setters run.
 */
package com.talvedor.player.GetterSetter;

public class DownloadedMovies {
    int category_id;
    int stream_id;
    String path;

    public DownloadedMovies() {

    }

    /**
     * Both ids are ints, so swapped arguments still compile.
     */
    public DownloadedMovies(int category_id, int stream_id, String path) {
        this.category_id = category_id;
        this.stream_id = stream_id;
        this.path = path;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public int getStream_id() {
        return stream_id;
    }

    public void setStream_id(int stream_id) {
        this.stream_id = stream_id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
