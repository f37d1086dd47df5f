/*
 * Holds one category: an int id, a name, an int parent id, an int count and a logo string, all set
 * by the constructor.
 */
package com.talvedor.player.GetterSetter;

public class MovieCategoryGetterSetter {
    int category_id;
    String category_name;
    /**
     * Nothing here checks that this id names an existing category.
     */
    int parent_id;
    int count;
    String logo;

    public MovieCategoryGetterSetter(int category_id, String category_name, int parent_id, int count, String logo) {
        this.category_id = category_id;
        this.category_name = category_name;
        this.parent_id = parent_id;
        this.count = count;
        this.logo = logo;
    }

    public int getCategory_id() { return category_id; }
    public String getCategory_name() { return category_name; }
    public int getParent_id() { return parent_id; }
    public int getCount() { return count; }
    public String getLogo() { return logo; }
}
