/*
 * Holds a downloaded video's name, path, extension and size, all set by the constructor and read
 * through getters; the size is kept as a string, not a byte count.
 */
package com.talvedor.player.GetterSetter;

public class DownloadedVideo {
    String name;
    String path;
    String extension;
    String fileSize;

    public DownloadedVideo(String name, String path, String extension, String fileSize) {
        this.name = name;
        this.path = path;
        this.extension = extension;
        this.fileSize = fileSize;
    }

    public String getName() { return name; }
    public String getPath() { return path; }
    public String getExtension() { return extension; }
    public String getFileSize() { return fileSize; }
}
