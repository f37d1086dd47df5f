/*
 * Holds a path, a name and an int type, all set by the constructor and read through getters.
 */
package com.talvedor.player.GetterSetter;

public class ModelStatus {
    String path;
    String name;
    int type;

    public ModelStatus(String path, String name, int type) {
        this.path = path;
        this.name = name;
        this.type = type;
    }

    public String getPath() { return path; }
    public String getName() { return name; }
    public int getType() { return type; }
}
