/*
 * Holds the store items of a Store reply.
 */
package model.apique.diskonan.stores;

import java.util.ArrayList;

public class Data {
    private ArrayList<Item> items;

    public ArrayList<Item> getItems() {
        return items;
    }
}
