/*
 * Wraps one filter name, set by the constructor and read by getName.
 */
package com.talvedor.player.GetterSetter;

public class FilterItem {
    String name;

    public FilterItem(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
