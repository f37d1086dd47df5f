/*
 * Wraps a single int, favorites_id, set at construction and changeable through its setter; it
 * carries no other state.
 */
package com.talvedor.player.GetterSetter;

public class LiveFavoritesGetterSetter {
    int favorites_id;

    public LiveFavoritesGetterSetter(int favorites_id) {
        this.favorites_id = favorites_id;
    }

    public int getFavorites_id() {
        return favorites_id;
    }

    public void setFavorites_id(int favorites_id) {
        this.favorites_id = favorites_id;
    }
}
