/*
 * Category item list; an instance stored under FOLOWEDCATEGORY is what LoginActivity looks for.
 */
package model.apique.diskonan.category;

import java.util.ArrayList;

public class Data {
    private ArrayList<Item> items;

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }
}
