/*
 * Product detail reply: a success flag plus a Data section with the items.
 */
package model.apique.diskonan.detailProduct;

public class DetailProduct {
    private boolean success;
    private Data data;

    public boolean getSuccess() {
        return success;
    }

    public Data getData() {
        return data;
    }
}
