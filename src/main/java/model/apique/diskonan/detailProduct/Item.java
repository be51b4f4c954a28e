/*
 * One detail item: the product id and a wishlist status flag.
 */
package model.apique.diskonan.detailProduct;

public class Item {
    private String id;
    private boolean wishlistStatus;

    public String getId() {
        return id;
    }

    public boolean isWishlistStatus() {
        return wishlistStatus;
    }
}
