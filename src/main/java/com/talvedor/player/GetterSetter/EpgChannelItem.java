/*
 * Pairs an EPG channel id with its display name; both come from the constructor and are read
 * through getters.
 */
package com.talvedor.player.GetterSetter;

public class EpgChannelItem {
    String id;
    String displayName;

    public EpgChannelItem(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
}
