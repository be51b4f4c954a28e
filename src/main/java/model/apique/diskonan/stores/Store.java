/*
 * Store list reply: a success flag plus a Data section with the stores.
 */
package model.apique.diskonan.stores;

public class Store {
    private boolean success;
    private Data data;

    public boolean getSuccess() {
        return success;
    }

    public Data getData() {
        return data;
    }
}
