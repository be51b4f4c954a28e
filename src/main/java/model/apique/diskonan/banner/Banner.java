/*
 * Banner reply, holding only a Data section read through getData.
 */
package model.apique.diskonan.banner;

public class Banner {
    private Data data;

    public Data getData() {
        return data;
    }
}
