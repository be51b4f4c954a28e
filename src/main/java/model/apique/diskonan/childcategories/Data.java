/*
 * Holds the child category items that ChildCategoryAdapter shows.
 */
package model.apique.diskonan.childcategories;

import java.util.ArrayList;

public class Data {
    private ArrayList<Item> items;

    public ArrayList<Item> getItems() {
        return items;
    }
}
