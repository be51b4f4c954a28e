/*
 * Holds the banner items; getItems returns the list field itself.
 */
package model.apique.diskonan.banner;

import java.util.ArrayList;

public class Data {
    private ArrayList<Item> items;

    public ArrayList<Item> getItems() {
        return items;
    }
}
