/*
 * Holds a category id and name plus a checked flag; only the flag has a setter, so it is the one
 * value this class lets callers change after construction.
 */
package com.talvedor.player.GetterSetter;

public class LockCat {
    String catId;
    String catName;
    boolean isChecked;

    public LockCat(String catId, String catName, boolean isChecked) {
        this.catId = catId;
        this.catName = catName;
        this.isChecked = isChecked;
    }

    public String getCatId() { return catId; }
    public String getCatName() { return catName; }
    public boolean isChecked() { return isChecked; }
    public void setChecked(boolean checked) { isChecked = checked; }
}
