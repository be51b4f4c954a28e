/*
 * One page of products, with the items, the page number and the total count. setItems lets code
 * replace the list after parsing.
 */
package model.apique.diskonan.product;

import java.util.ArrayList;

public class Data {
    private ArrayList<Item> items;
    private int page;
    private int total;

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public int getPage() {
        return page;
    }

    public int getTotal() {
        return total;
    }
}
