/*
 * Product list reply: a success flag plus a paged Data section.
 */
package model.apique.diskonan.product;

public class Product {
    private boolean success;
    private Data data;

    public boolean getSuccess() {
        return success;
    }

    public Data getData() {
        return data;
    }
}
