/*
 * Holds the items of a product detail reply.
 */
package model.apique.diskonan.detailProduct;

import java.util.ArrayList;

public class Data {
    private ArrayList<Item> items;

    public ArrayList<Item> getItems() {
        return items;
    }
}
