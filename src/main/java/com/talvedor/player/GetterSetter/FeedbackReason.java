/*
 * Holds one feedback option: a title, a value string and an int icon, all set by the constructor
 * and read through getters.
 */
package com.talvedor.player.GetterSetter;

public class FeedbackReason {
    String title;
    String value;
    int icon;

    public FeedbackReason(String title, String value, int icon) {
        this.title = title;
        this.value = value;
        this.icon = icon;
    }

    public String getTitle() { return title; }
    public String getValue() { return value; }
    public int getIcon() { return icon; }
}
