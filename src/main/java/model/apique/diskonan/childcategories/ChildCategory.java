/*
 * Child category reply: a success flag plus a Data section listing the items.
 */
package model.apique.diskonan.childcategories;

public class ChildCategory {
    private boolean success;
    private Data data;

    public boolean getSuccess() {
        return success;
    }

    public Data getData() {
        return data;
    }
}
