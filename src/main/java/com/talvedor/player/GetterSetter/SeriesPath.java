/*
 * Plain record with its own id, a parentId, a path string, a name and an int type, built either
 * empty or from all five values.
 */
package com.talvedor.player.GetterSetter;

public class SeriesPath {
    int myId;
    int parentId;
    String myPath;
    String name;
    /**
     * Any int is stored; no allowed values are checked here.
     */
    int type;

    /**
     * Leaves both ids and type at 0 and the strings null until the setters fill them.
     */
    public SeriesPath() {
    }

    public SeriesPath(int myId, int parentId, String myPath, String name, int type) {
        this.myId = myId;
        this.parentId = parentId;
        this.myPath = myPath;
        this.name = name;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMyId() {
        return myId;
    }

    public void setMyId(int myId) {
        this.myId = myId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getMyPath() {
        return myPath;
    }

    public void setMyPath(String myPath) {
        this.myPath = myPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
